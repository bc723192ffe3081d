/*
 * Carries the username and password for an OAuth password sign-in, exposing them through
 * OAuthAuthorize while inheriting the fixed endpoint, client and scope settings from OAuthRequest.
 */
package com.pelritec.core.network.oauth;

import com.prilevel.androidtools.interfaces.oauth.OAuthAuthorize;

public class OAuthAccessTokenRequest extends OAuthRequest implements OAuthAuthorize
{

    private String _password;
    private String _username;

    public OAuthAccessTokenRequest(String username, String password)
    {
        _username = username;
        _password = password;
    }

    @Override
    public String getUsername()
    {
        return _username;
    }

    @Override
    public String getPassword()
    {
        return _password;
    }
}
