/*
 * Package-private base for both OAuth request kinds, returning one fixed token endpoint, client
 * credentials and scope, and null for grant type, headers and parameters.
 */
package com.pelritec.core.network.oauth;

import java.util.Map;

abstract class OAuthRequest implements com.prilevel.androidtools.interfaces.oauth.OAuthRequest
{
    @Override
    public String getUrl()
    {
        return "https://203.0.113.10:5000/connect/token";
    }

    @Override
    public String getClientId()
    {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String getClientSecret()
    {
        return "YOUR_CLIENT_SECRET";
    }

    @Override
    public String getScope()
    {
        // Requests offline_access together with the API scope, separated by a space as OAuth scope
        // strings are.
        return "offline_access identity.server";
    }

    @Override
    public String getGrantType()
    {
        return null;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        return null;
    }

    @Override
    public Map<String, String> getParameters()
    {
        return null;
    }
}
