/*
 * Wraps an existing Token for a refresh request, exposing it through OAuthToken alongside the
 * shared endpoint settings of OAuthRequest.
 */
package com.pelritec.core.network.oauth;

import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.Token;

public class OAuthRefreshTokenRequest extends OAuthRequest implements OAuthToken
{
    private Token _token;

    public OAuthRefreshTokenRequest(Token token)
    {
        _token = token;
    }

    @Override
    public Token getToken()
    {
        return _token;
    }
}
