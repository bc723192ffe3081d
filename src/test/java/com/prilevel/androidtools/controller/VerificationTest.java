/*
 * Each test serves the controllers' HTTP calls from a MockWebServer started before and shut down
 * after it. It then waits with NetworkTest.waitFor until a callback stores the answer in _result.
 * In the SafetyNet test a dispatcher decodes the posted attestation and echoes its nonce and
 * package, so the controller's own checks of those fields decide the status. The reCAPTCHA test
 * queues one fixed JSON answer and checks the posted form.
 */
package com.prilevel.androidtools.controller;

import static com.prilevel.androidtools.network.NetworkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import com.prilevel.androidtools.constants.EnumConstants.VERIFY_STATUS;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Base64;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * SafetyNetController and ReCaptchaController called as a caller would, their answers coming from the
 * test's server.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    private final MockWebServer _server = new MockWebServer();
    /**
     * When set, replaces the package the dispatcher echoes back. Volatile because the dispatcher
     * reads it on the server's thread.
     */
    private volatile String _package;
    /**
     * Written by the callbacks and read by the test thread inside waitFor.
     */
    private volatile Object _result;

    @Before
    public void setUp() throws Exception {
        _server.start();
    }

    @After
    public void tearDown() throws Exception {
        _server.shutdown();
    }

    @Test
    public void safetyNetReportsServerStatusOnlyForOwnNonceAndPackage() throws Exception {
        // The caller's server: reads the attestation posted and answers with its nonce and package.
        _server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read as a JWS: split on dots, its second part is the base64url
                // payload.
                String payload = request.getBody().readUtf8().split("\\.")[1];
                JsonObject jws = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(payload)))
                        .getAsJsonObject();
                JsonObject answer = new JsonObject();
                // The nonce comes back as Arrays.toString of its decoded bytes, such as [0, 1, 2],
                // not as the base64 text that was posted.
                answer.addProperty("nonce", Arrays.toString(Base64.getDecoder().decode(jws.get("nonce").getAsString())));
                answer.addProperty("package", _package != null ? _package : jws.get("apkPackageName").getAsString());
                answer.addProperty("status", 1);
                return new MockResponse().setBody(answer.toString());
            }
        });

        // Status 1 with the echoed nonce and package must give WARNING; the same answer naming
        // another package must give ERROR.
        assertEquals(VERIFY_STATUS.WARNING, attest());
        _package = "other.app";
        assertEquals(VERIFY_STATUS.ERROR, attest());
    }

    @Test
    public void reCaptchaSendsTokenToCallersServerAndReportsItsAnswer() throws Exception {
        // The caller's server keeps the secret key and answers with siteverify's JSON.
        _server.enqueue(new MockResponse().setBody("{\"success\":true,\"apk_package_name\":\"com.pelritec.core\"}"));
        // The listener joins hostname and success with a space, so a single assertion checks both.
        new ReCaptchaController((hostname, success) -> _result = hostname + " " + success, _server.url("/verify").toString())
                .execute("token");
        waitFor(() -> _result != null);

        assertEquals("com.pelritec.core true", _result);
        // The token is posted form-encoded under the name response.
        assertEquals("response=token", _server.takeRequest().getBody().readUtf8());
    }

    private Object attest() throws InterruptedException {
        // A new activity for each call supplies a package manager whose package info Robolectric
        // lets the test edit.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An installed app is signed; the fingerprint goes into the nonce.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {new Signature("00")};
        SafetyNetController controller = new SafetyNetController(activity, _server.url("/verify").toString(), "key");
        controller.setListener(new SafetyNetController.OnSafetyNetResult() {
            @Override
            public void onSuccess(VERIFY_STATUS status) {
                _result = status;
            }

            @Override
            public void onFailure() {
                _result = VERIFY_STATUS.UNKNOWN;
            }
        });
        // Cleared before sending, so that waitFor cannot return on the previous call's result.
        _result = null;
        controller.sendSafetyNetRequest();
        waitFor(() -> _result != null);
        return _result;
    }
}
