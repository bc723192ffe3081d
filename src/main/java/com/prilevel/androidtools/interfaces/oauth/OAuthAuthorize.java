/*
 * Username and password that OAuthHelper passes to OAuth2Client for a token request.
 */
package com.prilevel.androidtools.interfaces.oauth;

public interface OAuthAuthorize {
    String getUsername();
    String getPassword();
}
