/*
 * Both token calls build a form from the client's fields and parameters, with refreshAccessToken
 * adding the refresh token, and hand it to execute. execute runs one synchronous POST on the
 * calling thread and wraps whatever response comes back in an OAuthResponse. An IOException from
 * building or sending the request reaches the caller unchanged.
 */
package com.prilevel.androidtools.oauth2;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Token requests: the client's fields and parameters are POSTed as a form to its URL, with its
 * headers. Each request walks its own AuthState through the auth challenges.
 */
class Access {

    static OAuthResponse getToken(OAuth2Client oAuth2Client) throws IOException {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        Utils.postAddIfValid(formBodyBuilder, oAuth2Client.getFieldsAsMap());
        Utils.postAddIfValid(formBodyBuilder, oAuth2Client.getParameters());

        return execute(oAuth2Client, formBodyBuilder.build());
    }

    static OAuthResponse refreshAccessToken(String refreshToken, OAuth2Client oAuth2Client) throws IOException {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        Utils.postAddIfValid(formBodyBuilder, oAuth2Client.getFieldsAsMap());
        Utils.postAddIfValid(formBodyBuilder, oAuth2Client.getParameters());
        formBodyBuilder.add(Constants.POST_REFRESH_TOKEN, refreshToken);

        return execute(oAuth2Client, formBodyBuilder.build());
    }

    private static OAuthResponse execute(OAuth2Client oAuth2Client, FormBody formBody) throws IOException {
        // A fresh AuthState for every call makes each request's challenge handling start again
        // from the first credential, whatever earlier requests went through.
        AuthState authState = new AuthState();
        // newBuilder copies the client's settings into a new client, so the authenticator is set
        // only for this request and the client kept by OAuth2Client is left without it.
        OkHttpClient okHttpClient = oAuth2Client.getOkHttpClient().newBuilder()
                .authenticator(Utils.getAuthenticator(oAuth2Client, authState))
                .build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(oAuth2Client.getUrl())
                .post(formBody);
        // header() replaces any earlier value under the same name, so each header name is sent
        // once.
        for (Map.Entry<String, String> header : oAuth2Client.getHeaders().entrySet()) {
            requestBuilder.header(header.getKey(), header.getValue());
        }

        // execute() blocks until the response arrives, after any authenticator retries.
        Response response = okHttpClient.newCall(requestBuilder.build()).execute();
        // The response is not closed here; it goes to OAuthResponse as it is.
        return new OAuthResponse(response);
    }
}
