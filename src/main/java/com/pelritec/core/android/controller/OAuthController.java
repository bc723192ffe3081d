/*
 * Supplies this app's own token request objects to the base OAuth controller, one for logging in
 * with a username and password and one for refreshing a stored token.
 */
package com.pelritec.core.android.controller;

import android.content.Context;

import com.pelritec.core.network.oauth.OAuthAccessTokenRequest;
import com.pelritec.core.network.oauth.OAuthRefreshTokenRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.network.OAuthHelper;
import com.prilevel.androidtools.oauth2.Token;

public class OAuthController extends com.prilevel.androidtools.controller.OAuthController {

    /**
     * Casts the singleton held by the base class, so it only works if that instance was built as
     * this subclass; otherwise a ClassCastException is thrown.
     */
    public static OAuthController getInstance() {
        return (OAuthController) com.prilevel.androidtools.controller.OAuthController.getInstance();
    }

    public OAuthController(Context context, OAuthHelper oAuthHelper) {
        super(context, oAuthHelper);
    }

    @Override
    protected OAuthRequest getAccessTokenRequest(String username, String password) {
        return new OAuthAccessTokenRequest(username, password);
    }

    @Override
    protected OAuthRequest getRefreshAccessTokenRequest(Token tokenParams) {
        return new OAuthRefreshTokenRequest(tokenParams);
    }
}
