/*
 * Each test gets its own MockWebServer. Setup stores TOKEN_1 through PreferencesController and
 * builds Controller, whose access and refresh requests keep the app's request types but point at
 * the server's /token. Tests queue answers, make one call, wait if the call is asynchronous, then
 * take the recorded requests in the order they were sent. The gzip test registers the controller
 * as OAuthController's instance, which tearDown clears.
 */
package com.prilevel.androidtools.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelritec.core.network.oauth.OAuthAccessTokenRequest;
import com.pelritec.core.network.oauth.OAuthRefreshTokenRequest;
import com.prilevel.androidtools.controller.OAuthController;
import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.interfaces.HttpRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.OAuth2Client;
import com.prilevel.androidtools.oauth2.OAuthException;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.prilevel.androidtools.oauth2.Token;

import io.reactivex.disposables.Disposable;

import java.util.function.BooleanSupplier;

import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * OAuthHelper and HttpHelper called as a caller would: through an OAuthController whose requests (the
 * app's request types) go to the test's server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private static final String TOKEN_1 = "{\"access_token\":\"A1\",\"refresh_token\":\"R1\",\"expires_in\":3600}";
    /**
     * Replacing every 1 gives A2 and R2, with expires_in still 3600 because it holds no 1.
     */
    private static final String TOKEN_2 = TOKEN_1.replace('1', '2');

    private final Context _context = RuntimeEnvironment.getApplication();
    private MockWebServer _server;
    private Controller _controller;
    private volatile Object _result;

    @Before
    public void setUp() throws Exception {
        _server = new MockWebServer();
        _server.start();
        // Each test starts with A1 and R1 stored, which the refresh and the 401 retry depend on.
        new PreferencesController(_context).setOAuthToken(Token.fromJson(TOKEN_1));
        _controller = new Controller();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that a controller registered by one test does not reach the next.
        OAuthController.setInstance(null);
        _server.shutdown();
    }

    @Test
    public void passwordGrantReturnsTokenAndSavesIt() throws Exception {
        _server.enqueue(json(200, TOKEN_2));

        // Only onSuccess sets _result, so a failure shows up as waitFor timing out.
        _controller.requestAccessToken(_context, "user", "pass", new com.pelritec.core.network.oauth.OAuthAnswer() {
            @Override
            public void onSuccess(OAuthResponse response) {
                _result = response.getAccessToken();
            }
        });
        waitFor(() -> _result != null);

        assertEquals("A2", _result);
        // The saved refresh token is R2 from the answer, no longer the R1 stored in setUp.
        assertEquals("R2", new PreferencesController(_context).getOAuthToken().getRefreshToken());
        String form = _server.takeRequest().getBody().readUtf8();
        // The form is the message, so a failed check prints what was sent.
        assertTrue(form, form.contains("grant_type=password") && form.contains("username=user")
                && form.contains("password=pass"));
    }

    @Test
    public void refreshGrantSendsRefreshTokenAndSavesNewToken() throws Exception {
        _server.enqueue(json(200, TOKEN_2));

        // blockingGet waits on this thread, so no waitFor is needed.
        assertEquals("A2", _controller.refreshAccessToken(_context).blockingGet().getAccessToken());

        assertEquals("A2", new PreferencesController(_context).getOAuthToken().getAccessToken());
        String form = _server.takeRequest().getBody().readUtf8();
        assertTrue(form, form.contains("grant_type=refresh_token") && form.contains("refresh_token=R1"));
    }

    @Test
    public void clientWithoutGrantTypeSendsEachRequestsOwnGrant() throws Exception {
        _server.enqueue(json(200, TOKEN_2));
        _server.enqueue(json(200, TOKEN_2));
        // Built with only a URL and no grant type, so each call has to supply its own grant.
        OAuth2Client client = OAuth2Client.builder().url(_server.url("/token").toString()).build();

        client.requestAccessToken();
        client.refreshAccessToken("R2");

        // The password grant is taken first, then the refresh, matching the order of the calls.
        assertTrue(_server.takeRequest().getBody().readUtf8().contains("grant_type=password"));
        String form = _server.takeRequest().getBody().readUtf8();
        assertTrue(form, form.contains("grant_type=refresh_token"));
    }

    @Test
    public void tokenIsNullBeforeAnyIsStored() {
        // Removes the token setUp stored, so a new controller has nothing to read.
        new PreferencesController(_context).removePreference(PreferencesController.OAUTH_TOKEN);

        assertNull(new Controller().getToken(_context));
    }

    @Test
    public void challengesWalkAuthStatesThenErrorReplyComesBackAsError() throws Exception {
        // Three answers for three requests: two bare 401s, then a 401 with an OAuth error body.
        _server.enqueue(new MockResponse().setResponseCode(401));
        _server.enqueue(new MockResponse().setResponseCode(401));
        _server.enqueue(json(401, "{\"error\":\"invalid_client\",\"error_description\":\"bad client\"}"));
        OAuthRequest request = _controller.getAccessTokenRequest("user", "pass");

        // test() subscribes and collects events; the first error collected is the outcome checked
        // below.
        Throwable error = new OAuthHelper().getQuery(_context, request, null).test().errors().get(0);

        // The first request has no Authorization header, the second has basic auth from the user's
        // name and password, and the third has basic auth from the request's client id and secret.
        assertNull(_server.takeRequest().getHeader("Authorization"));
        assertEquals(Credentials.basic("user", "pass"), _server.takeRequest().getHeader("Authorization"));
        assertEquals(Credentials.basic(request.getClientId(), request.getClientSecret()),
                _server.takeRequest().getHeader("Authorization"));
        // After the third 401 no further attempt is made.
        assertEquals(3, _server.getRequestCount());
        // Code and error field come from the last answer, so its JSON body is read into the
        // OAuthException.
        assertEquals(401, ((OAuthException) error).getCode());
        assertEquals("invalid_client", ((OAuthException) error).getError());
    }

    @Test
    public void gzipPostRetriesOnceWithRefreshedTokenAfter401() throws Exception {
        // Registered so that the refresh after the 401 goes through this controller's /token
        // request.
        OAuthController.setInstance(_controller);
        // Answers, in order: a 401 for the first POST, the new token for the refresh, and a
        // gzipped body for the retried POST.
        _server.enqueue(new MockResponse().setResponseCode(401));
        _server.enqueue(json(200, TOKEN_2));
        Buffer gzipped = new Buffer();
        // Closing the buffered sink writes the gzip trailer; without it the body would be
        // incomplete.
        Okio.buffer(new GzipSink(gzipped)).writeUtf8("answer").close();
        _server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip").setBody(gzipped));

        new HttpHelper(_context).call(_context, new Request(), new HttpAnswer<String>() {
            @Override
            public String parser(String json) {
                // The parser passes the text through unchanged, so the result is the decompressed
                // body.
                return json;
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String result) {
                _result = result;
            }

            @Override
            public void onError(Throwable e) {
                _result = e;
            }
        });
        waitFor(() -> _result != null);

        assertEquals("answer", _result);
        RecordedRequest first = _server.takeRequest();
        assertEquals("Bearer A1", first.getHeader("Authorization"));
        // The POST body itself was sent gzipped, so it is read through a GzipSource to get a=1.
        assertEquals("a=1", Okio.buffer(new GzipSource(first.getBody())).readUtf8());
        assertTrue(_server.takeRequest().getBody().readUtf8().contains("refresh_token=R1"));
        // The retry carries A2 from the refresh answer.
        assertEquals("Bearer A2", _server.takeRequest().getHeader("Authorization"));
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Lets the main looper run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s; the final assertion then fails with timed out instead of returning
        // quietly.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling the main looper lets callbacks posted to the main thread run; the sleep gives
            // background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * An inner class, so every URL it builds reads the outer test's _server.
     */
    private class Controller extends OAuthController {
        Controller() {
            super(_context, new OAuthHelper());
        }

        @Override
        protected OAuthRequest getAccessTokenRequest(String username, String password) {
            // An anonymous subclass keeps the app's request and changes only getUrl.
            return new OAuthAccessTokenRequest(username, password) {
                @Override
                public String getUrl() {
                    return _server.url("/token").toString();
                }
            };
        }

        @Override
        protected OAuthRequest getRefreshAccessTokenRequest(Token token) {
            return new OAuthRefreshTokenRequest(token) {
                @Override
                public String getUrl() {
                    return _server.url("/token").toString();
                }
            };
        }
    }

    // A caller's request: a form POSTed with the controller's current token.
    private class Request implements HttpRequest, OAuthToken {
        public String getUrl() {
            return _server.url("/data").toString();
        }

        public METHOD getMethod() {
            return METHOD.POST;
        }

        public RequestBody getRequest() {
            return RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), "a=1");
        }

        public Headers getHeaders() {
            return Headers.of();
        }

        /**
         * Read at each call, so a request sent after a refresh carries the controller's new token.
         */
        public Token getToken() {
            return _controller.getToken();
        }
    }
}
