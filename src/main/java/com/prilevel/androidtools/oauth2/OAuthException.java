/*
 * Carries an OAuth 2 error reply, which Gson parses from the error, error_description and
 * error_uri JSON fields. Otherwise it wraps a Throwable when no such reply exists, and the HTTP
 * status is set separately through setCode.
 */
package com.prilevel.androidtools.oauth2;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OAuthException extends Exception {

    @SerializedName("error")
    private String _error;
    @SerializedName("error_description")
    private String _errorDescription;
    @SerializedName("error_uri")
    private String _errorUri;
    /**
     * Has no SerializedName; it stays 0 unless setCode is called or the JSON has a _code key.
     */
    private int _code;

    public OAuthException() {
    }

    public String getError() {
        return _error;
    }

    public String getErrorDescription() {
        return _errorDescription;
    }

    public String getErrorUri() {
        return _errorUri;
    }

    public int getCode() {
        return _code;
    }

    public void setCode(int code) {
        _code = code;
    }

    public OAuthException(Throwable cause) {
        super(cause);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static OAuthException fromJson(String json) {
        return new Gson().fromJson(json, OAuthException.class);
    }
}
