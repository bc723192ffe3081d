/*
 * Holds the token fields of a successful OAuth 2 reply, read and written with Gson, and tells
 * whether the token has outlived its lifetime.
 */
package com.prilevel.androidtools.oauth2;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Token {

    @SerializedName("expires_in")
    private Long _expiresIn;
    @SerializedName("token_type")
    private String _tokenType;
    @SerializedName("scope")
    private String _scope;
    @SerializedName("refresh_token")
    private String _refreshToken;
    @SerializedName("access_token")
    private String _accessToken;
    @SerializedName("created_at")
    private long _createdAt;

    /**
     * Gson uses this no-arg constructor, so _createdAt is the parse time unless the JSON carries
     * created_at.
     */
    public Token() {
        _createdAt = System.currentTimeMillis();
    }

    public Long getExpiresIn() {
        return _expiresIn;
    }

    public String getTokenType() {
        return _tokenType;
    }

    public String getRefreshToken() {
        return _refreshToken;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public String getScope() {
        return _scope;
    }

    public long getCreatedAt() {
        return _createdAt;
    }

    /**
     * A missing expires_in counts as expired. Example: created at 1,000,000 ms with expires_in 60,
     * it reports expired once the clock passes 1,060,000.
     */
    public boolean isExpired() {
        return _expiresIn == null || _createdAt + (_expiresIn * 1000L) < System.currentTimeMillis();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static Token fromJson(String json) {
        return new Gson().fromJson(json, Token.class);
    }
}
