/*
 * Helpers for the token requests: a content-type check, an OkHttp Authenticator that answers
 * challenges with credentials chosen by an AuthState, and form building that drops empty values.
 */
package com.prilevel.androidtools.oauth2;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

class Utils {

    static boolean isJsonResponse(ResponseBody responseBody) {
        MediaType contentType = responseBody.contentType();
        // Compares the subtype only, so application/json; charset=utf-8 passes but
        // application/problem+json, whose subtype is problem+json, does not.
        return contentType != null && contentType.subtype().equals("json");
    }

    static Authenticator getAuthenticator(OAuth2Client oAuth2Client, AuthState authState) {
        return new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) {
                // The state advances once per challenge before the branch is chosen, so each retry
                // moves on to the next kind of credentials; returning null tells OkHttp to stop
                // retrying.
                authState.nextState();
                String auth = "";

                if (authState.isBasicAuth()) {
                    auth = Credentials.basic(oAuth2Client.getUsername(), oAuth2Client.getPassword());
                } else if (authState.isAuthorizationAuth()) {
                    auth = Credentials.basic(oAuth2Client.getClientId(), oAuth2Client.getClientSecret());
                } else if (authState.isFinalAuth()) {
                    return null;
                }

                // header() replaces any Authorization header from the previous attempt; if no
                // state branch matched, the header is set empty.
                return response.request().newBuilder()
                        .header(Constants.HEADER_AUTHORIZATION, auth)
                        .build();
            }
        };
    }

    /**
     * A null map adds nothing; entries go in the map's iteration order.
     */
    static void postAddIfValid(FormBody.Builder builder, Map<String, String> parameters) {
        if (parameters == null) {
            return;
        }

        Set<Entry<String, String>> data = parameters.entrySet();
        for (Entry<String, String> entry : data) {
            if (isValid(entry.getValue())) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
    }

    private static boolean isValid(String value) {
        // Whitespace-only values count as empty.
        return value != null && value.trim().length() > 0;
    }
}
