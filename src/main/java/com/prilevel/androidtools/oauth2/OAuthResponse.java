/*
 * Wraps the outcome of a token call in one of two forms. One is an OkHttp response, read once into
 * a string and parsed into a Token on success or into an OAuthException on failure. The other is
 * an exception raised before any response. The getters forward to the Token and return null when
 * there is none.
 */
package com.prilevel.androidtools.oauth2;

import java.io.IOException;

import okhttp3.Response;

public class OAuthResponse {

    private Response _response;
    private String _responseBody;
    private OAuthException _exception;
    private Token _token;
    private Long _expiresAt;
    private boolean _isJsonParsed;

    public Token getToken() {
        return _token;
    }

    public boolean isJsonParsed() {
        return _isJsonParsed;
    }

    public Long getExpiresAt() {
        return _expiresAt;
    }

    /**
     * Only a non-null body with a JSON content type is read; otherwise body, token and exception
     * all stay null and isSuccessful is false. string() consumes the body, so _responseBody is the
     * only copy afterwards.
     */
    protected OAuthResponse(Response response) throws IOException {
        _response = response;

        if (response != null && response.body() != null && Utils.isJsonResponse(response.body())) {
            _responseBody = response.body().string();

            if (response.isSuccessful()) {
                _token = Token.fromJson(_responseBody);
                _isJsonParsed = true;
                if (_token.getExpiresIn() != null) {
                    // Example: expires_in 3600 read at time T ms gives T + 3,600,000.
                    _expiresAt = (_token.getExpiresIn() * 1000L) + System.currentTimeMillis();
                }
            } else {
                try {
                    _exception = OAuthException.fromJson(_responseBody);
                    _exception.setCode(response.code());
                    _isJsonParsed = true;
                } catch (Exception ex) {
                    _exception = new OAuthException(ex);
                    _exception.setCode(response.code());
                    _isJsonParsed = false;
                }
            }
        }
    }

    /**
     * getCode returns null for responses built this way.
     */
    public OAuthResponse(Exception ex) {
        _response = null;
        _exception = new OAuthException(ex);
    }

    public boolean isSuccessful() {
        return _response != null && _response.isSuccessful() && _isJsonParsed;
    }

    public Integer getCode() {
        return _response != null ? _response.code() : null;
    }

    public Long getExpiresIn() {
        return _token != null ? _token.getExpiresIn() : null;
    }

    /**
     * True when no token exists, so failed responses count as expired.
     */
    public boolean isExpired() {
        return _token == null || _token.isExpired();
    }

    public String getTokenType() {
        return _token != null ? _token.getTokenType() : null;
    }

    public String getRefreshToken() {
        return _token != null ? _token.getRefreshToken() : null;
    }

    public String getAccessToken() {
        return _token != null ? _token.getAccessToken() : null;
    }

    public String getScope() {
        return _token != null ? _token.getScope() : null;
    }

    public String getBody() {
        return _responseBody;
    }

    public OAuthException getOAuthException() {
        return _exception;
    }

    public Response getHttpResponse() {
        return _response;
    }
}
