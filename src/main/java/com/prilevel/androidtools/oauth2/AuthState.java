package com.prilevel.androidtools.oauth2;

/**
 * The credential Utils.getAuthenticator sends on each auth challenge of one token request: the
 * first nextState() gives basic auth with username and password, the second basic auth with
 * client id and secret, and after that the final state, which stops retrying.
 */
class AuthState {

    private static final int STATE_NONE = 0;
    private static final int STATE_BASIC = 1;
    private static final int STATE_AUTHORIZATION = 2;
    private static final int STATE_FINAL = 3;

    private int _state = STATE_NONE;

    void nextState() {
        if (_state < STATE_FINAL) {
            _state++;
        }
    }

    boolean isBasicAuth() {
        return _state == STATE_BASIC;
    }

    boolean isAuthorizationAuth() {
        return _state == STATE_AUTHORIZATION;
    }

    boolean isFinalAuth() {
        return _state == STATE_FINAL;
    }
}
