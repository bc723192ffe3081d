/*
 * Runs a SafetyNet attestation round trip. sendSafetyNetRequest builds a fresh nonce and has the
 * SafetyNet client attest it with the API key. On success, CallAPI posts the JWS result to the
 * server in the background. verify then checks the server's JSON against the stored nonce and the
 * package name, picks a VERIFY_STATUS, and the outcome goes to the listener.
 */
package com.prilevel.androidtools.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.prilevel.androidtools.constants.EnumConstants;
import com.prilevel.androidtools.tools.Functions;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class SafetyNetController {

    private final Random _random = new SecureRandom();

    private String _apiKey;
    private String _url;

    private Activity _activity;

    /**
     * Written by sendSafetyNetRequest and read by verify, so a second request started before the
     * first reply arrives makes that reply's check use the newer nonce.
     */
    private byte[] _nonce;

    private OnSafetyNetResult _listener;

    // Listener to finish.
    public interface OnSafetyNetResult {
        void onSuccess(EnumConstants.VERIFY_STATUS status);

        void onFailure();
    }

    // Listener to finish.
    public void setListener(OnSafetyNetResult pListener) {
        _listener = pListener;
    }

    public SafetyNetController(Activity pActivity, String pUrl, String apiKey) {
        _activity = pActivity;
        _url = pUrl;
        _apiKey = apiKey;
    }

    public void sendSafetyNetRequest() {
        // Appending the current time in milliseconds makes the nonce text differ on each call,
        // even for the same fingerprint.
        String nonceData = Functions.getInstance().getFingerprint(_activity) + System.currentTimeMillis();
        _nonce = getRequestNonce(nonceData);
        SafetyNetClient client = SafetyNet.getClient(_activity);
        Task<SafetyNetApi.AttestationResponse> task = client.attest(_nonce, _apiKey);
        // The activity-scoped overloads remove these listeners when the activity stops, so a
        // result that arrives later reaches neither of them.
        task.addOnSuccessListener(_activity, _successListener)
                .addOnFailureListener(_activity, _failureListener);
    }

    // Add Success and Failure listeners to `task` object.
    private OnSuccessListener<SafetyNetApi.AttestationResponse> _successListener = new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
        @Override
        public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
            /*
             Successfully communicated with SafetyNet API. Use a Background Thread to send response
             to the Server API.
             */
            new CallAPI().execute(_url, attestationResponse.getJwsResult());
        }
    };

    private OnFailureListener _failureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            String errorMessage;
            if (e instanceof ApiException) {
                // An error with the Google Play Services API contains some
                // additional details.
                ApiException apiException = (ApiException) e;
                errorMessage = "Error: " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode())
                        + ": " + apiException.getMessage();
            } else {
                // A different, unknown type of error occurred.
                errorMessage = "ERROR! " + e.getMessage();
            }
            Toast.makeText(_activity, errorMessage, Toast.LENGTH_LONG).show();
            // The toast is shown even when no listener is registered; the listener learns only
            // that a failure happened, not its message.
            if (_listener != null)
                _listener.onFailure();
        }
    };

    public class CallAPI extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String token = strings[1];

            // Unlike the reCAPTCHA request, the JWS string is posted as the whole body, with no
            // field name.
            String postData = token;

            // Send response to the server to verify response.
            return Functions.getInstance().getHttpPost(url, postData);
        }

        @Override
        protected void onPostExecute(String s) {
            if (_listener != null) {
                EnumConstants.VERIFY_STATUS status = verify(s);
                // Only statuses whose value is above UNKNOWN's count as success. UNKNOWN itself,
                // returned when the reply does not parse as JSON, goes to onFailure.
                if (status.getValue() > EnumConstants.VERIFY_STATUS.UNKNOWN.getValue())
                    _listener.onSuccess(status);
                else
                    _listener.onFailure();
            }
        }
    }

    private byte[] getRequestNonce(String data) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // The nonce is 24 random bytes followed by the default-charset bytes of data, so its
        // length is 24 plus that encoded length.
        byte[] bytes = new byte[24];
        _random.nextBytes(bytes);
        try {
            byteStream.write(bytes);
            byteStream.write(data.getBytes());
        } catch (IOException ioe) {
            // On a write error the method returns null, and attest then receives null as the
            // nonce.
            return null;
        }

        return byteStream.toByteArray();
    }

    private EnumConstants.VERIFY_STATUS verify(String pJson) {
        JsonObject json = JsonFunctions.getJsonObject(pJson);
        EnumConstants.VERIFY_STATUS result = EnumConstants.VERIFY_STATUS.UNKNOWN;
        if (json != null) {
            // The reply's nonce field must equal Arrays.toString of the stored bytes, a bracketed
            // decimal list such as [12, -3, ...]. Its package field must also match the app's
            // package name; otherwise the result is ERROR.
            if (JsonFunctions.getString(json, "nonce").equals(Arrays.toString(_nonce)) &&
                    JsonFunctions.getString(json, "package").equals(_activity.getPackageName())) {
                EnumConstants.VERIFY_STATUS[] statusList = EnumConstants.VERIFY_STATUS.values();
                int status = JsonFunctions.getInt(json, "status");
                // Server status values are offset by one: -1 selects the first VERIFY_STATUS
                // constant in declaration order, and 0 selects the second.
                result = statusList[status + 1];
            } else
                result = EnumConstants.VERIFY_STATUS.ERROR;
        }
        return result;
    }
}
