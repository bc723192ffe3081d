/*
 * Marks a request that carries a Token: HttpHelper sends its bearer header, and OAuthHelper
 * refreshes it.
 */
package com.prilevel.androidtools.interfaces.oauth;

import com.prilevel.androidtools.oauth2.Token;

public interface OAuthToken {
    Token getToken();

}
