/*
 * Holds the settings for an OAuth 2 token request, built through OAuth2ClientBuilder, and passes
 * itself to Access to fetch or refresh a token. The package-private getters give the stored values
 * to Access and Utils, with defaults in place of null: a new OkHttpClient, empty maps, and a grant
 * type chosen per request. Each token call has a blocking form that throws IOException. It also
 * has a callback form that runs the blocking one on a new thread and reports failures through
 * OAuthResponse instead of throwing.
 */
package com.prilevel.androidtools.oauth2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class OAuth2Client {

    private final String _clientId;
    private final String _clientSecret;
    private final String _url;
    private final OkHttpClient _okHttpClient;
    private String _scope;
    private String _grantType;
    private String _username;
    private String _password;
    private Map<String, String> _parameters;
    private Map<String, String> _headers;

    /**
     * Stores the maps as given, without copying, so later changes to a map passed to the builder
     * are seen by this client.
     */
    OAuth2Client(String _clientId, String _clientSecret, String _url, OkHttpClient _okHttpClient,
                 String _scope, String _grantType, String _username, String _password, Map<String,
            String> _parameters, Map<String, String> _headers) {
        this._clientId = _clientId;
        this._clientSecret = _clientSecret;
        this._url = _url;
        this._okHttpClient = _okHttpClient;
        this._scope = _scope;
        this._grantType = _grantType;
        this._username = _username;
        this._password = _password;
        this._parameters = _parameters;
        this._headers = _headers;
    }

    public static OAuth2ClientBuilder builder() {
        return new OAuth2ClientBuilder();
    }

    String getClientId() {
        return this._clientId;
    }

    String getClientSecret() {
        return this._clientSecret;
    }

    String getUrl() {
        return this._url;
    }

    String getScope() {
        return this._scope;
    }

    String getGrantType() {
        return this._grantType;
    }

    String getUsername() {
        return this._username;
    }

    String getPassword() {
        return this._password;
    }

    /**
     * build() checks nothing. Unset fields stay null, and a null grant type gets each request's
     * default.
     */
    public static class OAuth2ClientBuilder {
        private String clientId;
        private String clientSecret;
        private String url;
        private OkHttpClient okHttpClient;
        private String scope;
        private String grantType;
        private String username;
        private String password;
        private Map<String, String> parameters;
        private Map<String, String> headers;

        OAuth2ClientBuilder() {
        }

        public OAuth2Client build() {
            return new OAuth2Client(clientId, clientSecret, url, okHttpClient, scope, grantType, username, password
                    , parameters, headers);
        }

        public OAuth2ClientBuilder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public OAuth2ClientBuilder clientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public OAuth2ClientBuilder grantType(String grantType) {
            this.grantType = grantType;
            return this;
        }

        public OAuth2ClientBuilder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public OAuth2ClientBuilder okHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public OAuth2ClientBuilder parameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public OAuth2ClientBuilder password(String password) {
            this.password = password;
            return this;
        }

        public OAuth2ClientBuilder scope(String scope) {
            this.scope = scope;
            return this;
        }

        public String toString() {
            return "OAuth2Client.OAuth2ClientBuilder(clientId=" + this.clientId + ", clientSecret=" +
                    this.clientSecret + ", url=" + this.url + ", okHttpClient=" + this.okHttpClient + ", scope=" +
                    this.scope + ", grantType=" + this.grantType + ", username=" + this.username + ", password=" +
                    this.password + ", parameters=" + this.parameters + ", headers=" + this.headers + ")";
        }

        public OAuth2ClientBuilder url(String url) {
            this.url = url;
            return this;
        }

        public OAuth2ClientBuilder username(String username) {
            this.username = username;
            return this;
        }
    }

    /**
     * The default goes to a copy, so this instance keeps no grant type for later calls,
     * requestAccessToken included.
     */
    public OAuthResponse refreshAccessToken(String refreshToken) throws IOException {
        return Access.refreshAccessToken(refreshToken, withDefaultGrantType(Constants.GRANT_TYPE_REFRESH));
    }

    /**
     * Runs on a new thread and calls back on that thread, not the caller's. Any exception, checked
     * or runtime, becomes an OAuthResponse holding it. If onResponse itself throws inside the try,
     * the catch calls it a second time with that exception.
     */
    public void refreshAccessToken(String refreshToken, OAuthResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthResponse response = refreshAccessToken(refreshToken);
                    callback.onResponse(response);
                } catch (Exception e) {
                    OAuthResponse response = new OAuthResponse(e);
                    callback.onResponse(response);
                }
            }
        }).start();
    }

    /**
     * As with refresh, the default grant type is not kept for later calls.
     */
    public OAuthResponse requestAccessToken() throws IOException {
        return Access.getToken(withDefaultGrantType(Constants.GRANT_TYPE_PASSWORD));
    }

    /**
     * This client when it has a grant type, else a copy of it with the given one.
     */
    private OAuth2Client withDefaultGrantType(String grantType) {
        // Example: built with no grant type, requestAccessToken sends password and
        // refreshAccessToken sends refresh_token. Built with a grant type set, both calls send
        // that same value.
        return _grantType != null ? this : new OAuth2Client(_clientId, _clientSecret, _url, _okHttpClient, _scope,
                grantType, _username, _password, _parameters, _headers);
    }

    /**
     * Same threading and error handling as the callback form of refreshAccessToken.
     */
    public void requestAccessToken(OAuthResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthResponse response = requestAccessToken();
                    callback.onResponse(response);
                } catch (Exception e) {
                    OAuthResponse response = new OAuthResponse(e);
                    callback.onResponse(response);
                }
            }
        }).start();
    }

    /**
     * With no client set, each call builds a new OkHttpClient, so nothing is shared between calls.
     */
    OkHttpClient getOkHttpClient() {
        return _okHttpClient != null ? _okHttpClient : new OkHttpClient();
    }

    /**
     * Returns the builder's map itself when one was set, or else a new empty map that is not kept.
     */
    Map<String, String> getParameters() {
        return _parameters == null ? new HashMap<>() : _parameters;
    }

    Map<String, String> getHeaders() {
        return _headers == null ? new HashMap<>() : _headers;
    }

    /**
     * Keys are literals equal to the POST_ values in Constants. Values may be null, which HashMap
     * allows and Utils.postAddIfValid would skip.
     */
    Map<String, String> getFieldsAsMap() {
        Map<String, String> fields = new HashMap<>();

        fields.put("client_id", getClientId());
        fields.put("client_secret", getClientSecret());
        // getGrantType returns the raw field, so this is null unless the builder set it or
        // withDefaultGrantType made a copy.
        fields.put("grant_type", getGrantType());
        fields.put("scope", getScope());
        fields.put("username", getUsername());
        fields.put("password", getPassword());

        return fields;
    }
}
