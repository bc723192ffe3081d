package com.prilevel.androidtools.controller;

import android.content.Context;
import android.text.TextUtils;

import com.prilevel.androidtools.interfaces.HttpOnSuccess;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.network.OAuthAnswer;
import com.prilevel.androidtools.network.OAuthHelper;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.prilevel.androidtools.oauth2.Token;
import com.prilevel.androidtools.tools.Locker;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

public abstract class OAuthController {
    private static OAuthController _instance;
    private final Object[] _lock = {};
    private Token _token;
    private OAuthHelper _helper;

    /**
     * Use this method to avoid multiple instances of this class.
     *
     * @return OAuthController
     */
    public static OAuthController getInstance() {
        return _instance;
    }

    /**
     * @param instance OAuthController
     */
    public static void setInstance(OAuthController instance) {
        _instance = instance;
    }

    protected OAuthHelper getHelper() {
        return _helper;
    }

    public Token getToken() {
        return _token;
    }

    /**
     * Constructor.
     *
     * @param context Any context.
     * @param helper  OAuthHelper.
     */
    public OAuthController(Context context, OAuthHelper helper) {
        _helper = helper;
        PreferencesController pref = new PreferencesController(context);
        _token = pref.getOAuthToken();
    }

    /**
     * Get token.
     * If checkExpire is true and the token is expired, the token is refreshed first.
     *
     * @param context     Any context.
     * @param checkExpire true - if check token expired.
     * @return Token, or null while none has been stored.
     */
    public Token getToken(Context context, boolean checkExpire) {
        synchronized (_lock) {
            if (checkExpire && _token != null && _token.isExpired())
                refreshAccessToken(context, new CustomOAuthAnswer(context), new Locker());
            return _token;
        }
    }

    /**
     * Will get token AND check if token is expired.
     *
     * @param context Any context.
     * @return Token.
     */
    public Token getToken(Context context) {
        return getToken(context, true);
    }

    /**
     * Checks the current token if it's a refresh token.
     *
     * @return True if its not null and refresh token is not empty.
     */
    public boolean isRefreshToken() {
        Token token = _token;
        return token != null && !TextUtils.isEmpty(token.getRefreshToken());
    }

    /**
     * Request access token call.
     * After this call you will have a valid Token accessible from the SharedPreference.
     *
     * @param ctx        Any context.
     * @param username   Username.
     * @param password   Password.
     * @param httpAnswer OAuthAnswer.
     */
    public void requestAccessToken(Context ctx, String username, String password, OAuthAnswer httpAnswer) {
        httpAnswer.setOnSuccess(new OnSuccess(ctx));
        _helper.call(ctx, getAccessTokenRequest(username, password), httpAnswer);
    }

    /**
     * Refresh access token call with answer from server.
     * After this call you will have a valid Token accessible from the SharedPreference.
     *
     * @param context    Any context.
     * @param httpAnswer OAuthAnswer to get the server response.
     * @param locker     Locker
     */
    public void refreshAccessToken(Context context, OAuthAnswer httpAnswer, Locker locker) {
        synchronized (_lock) {
            httpAnswer.setOnSuccess(new OnSuccess(context));
            _helper.call(context, getRefreshAccessTokenRequest(_token), httpAnswer, locker);
        }
    }

    /**
     * Refresh access token call.
     * After this call you will have a valid Token accessible from the SharedPreference.
     *
     * @param context    Any context.
     * @param httpAnswer OAuthAnswer to get the server response.
     */
    public void refreshAccessToken(Context context, OAuthAnswer httpAnswer) {
        this.refreshAccessToken(context, httpAnswer, null);
    }

    /**
     * Refresh access token as a Single.
     *
     * @param ctx Any context.
     * @return Single with the server response.
     */
    public Single<OAuthResponse> refreshAccessToken(Context ctx) {
        return _helper.getQuery(ctx, getRefreshAccessTokenRequest(_token), new CustomOAuthAnswer(ctx));
    }

    /**
     * Implements a OAuthRequest for requesting an access token using user/pass.
     *
     * @param username Username or token unique id.
     * @param password User password.
     * @return OAuthRequest
     */
    protected abstract OAuthRequest getAccessTokenRequest(String username, String password);

    /**
     * Implements a OAuthRequest for refresh access token using refresh token.
     *
     * @param token Your Token where the refresh token is.
     * @return OAuthRequest
     */
    protected abstract OAuthRequest getRefreshAccessTokenRequest(Token token);

    private class CustomOAuthAnswer extends OAuthAnswer {
        CustomOAuthAnswer(Context ctx) {
            this.setOnSuccess(new OnSuccess(ctx));
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onSuccess(OAuthResponse answer) {
        }

        @Override
        public void onError(Throwable e) {
        }
    }

    protected class OnSuccess implements HttpOnSuccess<OAuthResponse> {
        private Context _context;

        public OnSuccess(Context ctx) {
            _context = ctx;
        }

        @Override
        public void doOnSuccess(OAuthResponse answer) {
            _token = answer.getToken();
            new PreferencesController(_context).setOAuthToken(_token);
        }
    }
}
