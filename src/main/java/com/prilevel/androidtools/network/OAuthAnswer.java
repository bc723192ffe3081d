/*
 * Observer for OAuthHelper results. OAuthHelper emits OAuthResponse itself and never consults
 * parser.
 */
package com.prilevel.androidtools.network;

import com.prilevel.androidtools.oauth2.OAuthResponse;

abstract public class OAuthAnswer extends HttpAnswer<OAuthResponse> {
    @Override
    public OAuthResponse parser(String bean) {
        return null;
    }
}
