/*
 * Supplies the token endpoint, grant type, scope, client credentials, extra parameters and headers
 * that OAuthHelper feeds into OAuth2Client.
 */
package com.prilevel.androidtools.interfaces.oauth;

import java.util.Map;

public interface OAuthRequest {
    String getUrl();

    String getGrantType();

    String getScope();

    String getClientId();

    String getClientSecret();

    Map<String, String> getParameters();

    Map<String, String> getHeaders();
}
