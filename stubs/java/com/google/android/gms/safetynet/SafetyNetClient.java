/*
 * Stand-in for SafetyNetClient of Google Play services' SafetyNet library (play-services-safetynet).
 * Only the members the project calls. It talks to no server and to no Google Play services app:
 * attest builds the attestation itself, a JWS (base64url header.payload.signature) whose payload
 * carries what a real one does (nonce in base64, timestampMs, apkPackageName, ctsProfileMatch,
 * basicIntegrity), signed RS256 with an RSA key made once per process; the header carries that
 * key's public half as a JWK so a receiver can check the signature.
 */
package com.google.android.gms.safetynet;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

public class SafetyNetClient {

    private static KeyPair _keyPair;

    private final String _packageName;

    SafetyNetClient(Context context) {
        _packageName = context.getPackageName();
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        try {
            KeyPair keyPair = getKeyPair();
            RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();

            JsonObject jwk = new JsonObject();
            jwk.addProperty("kty", "RSA");
            jwk.addProperty("n", base64Url(unsigned(publicKey.getModulus().toByteArray())));
            jwk.addProperty("e", base64Url(unsigned(publicKey.getPublicExponent().toByteArray())));
            JsonObject header = new JsonObject();
            header.addProperty("alg", "RS256");
            header.add("jwk", jwk);

            JsonObject payload = new JsonObject();
            payload.addProperty("nonce", Base64.getEncoder().encodeToString(nonce));
            payload.addProperty("timestampMs", System.currentTimeMillis());
            payload.addProperty("apkPackageName", _packageName);
            payload.addProperty("ctsProfileMatch", true);
            payload.addProperty("basicIntegrity", true);

            String signingInput = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + base64Url(payload.toString().getBytes(StandardCharsets.UTF_8));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
            String jws = signingInput + "." + base64Url(signature.sign());
            return Tasks.forResult(new SafetyNetApi.AttestationResponse(jws));
        } catch (GeneralSecurityException e) {
            return Tasks.forException(e);
        }
    }

    private static synchronized KeyPair getKeyPair() throws GeneralSecurityException {
        if (_keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            _keyPair = generator.generateKeyPair();
        }
        return _keyPair;
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // BigInteger.toByteArray may lead with a sign byte 0; a JWK holds the bare unsigned value.
    private static byte[] unsigned(byte[] bytes) {
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] trimmed = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return bytes;
    }
}
