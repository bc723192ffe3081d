/*
 * OAuth2Client calls it from the thread it starts for each async request.
 */
package com.prilevel.androidtools.oauth2;

public interface OAuthResponseCallback {
    void onResponse(OAuthResponse response);
}
