/*
 * Fetches OAuth2 tokens through OAuth2Client and reports them to an OAuthAnswer. getResponse picks
 * the flow from the request's type: a refresh when it carries a Token, a username and password
 * request when it carries credentials. getQuery wraps that in a Single that fails with the
 * response's own OAuthException when the request is unsuccessful. call adds an optional delay,
 * Locker handling and main-thread delivery.
 */
package com.prilevel.androidtools.network;

import android.content.Context;

import com.prilevel.androidtools.interfaces.oauth.OAuthAuthorize;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.OAuth2Client;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.prilevel.androidtools.oauth2.Token;
import com.prilevel.androidtools.tools.Locker;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OAuthHelper {

    /**
     * Returns what setInstance stored last, or null until it is called.
     */
    public static OAuthHelper getInstance() {
        return _instance;
    }

    public static void setInstance(OAuthHelper instance) {
        _instance = instance;
    }

    private static OAuthHelper _instance;

    /**
     * Subscribes oauthAnswer as the observer. The Locker is locked after subscribing and released
     * by the pipeline's doFinally.
     */
    public void call(final Context context, final OAuthRequest oauthRequest, final OAuthAnswer oauthAnswer,
                     int delayMillis, Locker locker) {
        getQuery(context, oauthRequest, oauthAnswer, delayMillis, locker).subscribe(oauthAnswer);
        if (locker != null)
            locker.lock();
    }

    public void call(final Context context, final OAuthRequest oauthRequest, final OAuthAnswer oauthAnswer, final Locker locker) {
        call(context, oauthRequest, oauthAnswer, 0, locker);
    }

    public void call(final Context context, final OAuthRequest oauthRequest, final OAuthAnswer oauthAnswer, int delayMillis) {
        call(context, oauthRequest, oauthAnswer, delayMillis, null);
    }

    public void call(final Context context, final OAuthRequest oauthRequest, final OAuthAnswer oauthAnswer) {
        call(context, oauthRequest, oauthAnswer, null);
    }

    /**
     * This public form has no scheduling, delay or Locker: the token request runs on whichever
     * thread subscribes, and defer sends a new request for each subscription. synchronized covers
     * only the building of the Single; getResponse serializes the requests themselves.
     */
    public synchronized Single<OAuthResponse> getQuery(final Context context, final OAuthRequest oauthRequest, final OAuthAnswer oauthAnswer) {
        return
                Single.defer(new Callable<SingleSource<OAuthResponse>>() {
                    @Override
                    public SingleSource<OAuthResponse> call() throws Exception {
                        OAuthResponse oauthResponse = getResponse(context, oauthRequest);
                        // An unsuccessful response becomes an error carrying its own
                        // OAuthException, so subscribers get onError instead of a failed response.
                        if (oauthResponse.isSuccessful())
                            return Single.just(oauthResponse);
                        else throw oauthResponse.getOAuthException();
                    }
                })
                        .doOnSuccess(new Consumer<OAuthResponse>() {
                            @Override
                            public void accept(OAuthResponse t) {
                                oauthAnswer.doOnSuccess(t);
                            }
                        });
    }

    /**
     * Both the subscription and the delay use Schedulers.single(), RxJava's one shared thread, so
     * delayed token requests run one after another.
     */
    private synchronized Single<OAuthResponse> getQuery(final Context context, final OAuthRequest oauthRequest, final OAuthAnswer oauthAnswer,
                                                        int delayMillis, final Locker locker) {
        return
                getQuery(context, oauthRequest, oauthAnswer)
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                if (locker != null)
                                    locker.unlock();
                            }
                        })
                        // A task of its own, so an interrupt of the timer's task (RxJava race) misses it.
                        .subscribeOn(Schedulers.single())
                        .delaySubscription(delayMillis, TimeUnit.MILLISECONDS, Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Makes a fresh plain OkHttpClient for every token request, without HttpHelper's gzip
     * interceptor. A subclass can override this to supply its own client.
     */
    public OkHttpClient getHttpClient(Context context) {
        return new OkHttpClient();
    }

    /**
     * synchronized on the helper, so token requests through the same instance run one at a time.
     */
    private synchronized OAuthResponse getResponse(Context context, OAuthRequest oauthRequest) throws IOException {
        OAuth2Client.OAuth2ClientBuilder oauthBuilder = OAuth2Client.builder()
                .clientId(oauthRequest.getClientId())
                .clientSecret(oauthRequest.getClientSecret())
                .url(oauthRequest.getUrl())
                .scope(oauthRequest.getScope())
                .grantType(oauthRequest.getGrantType())
                .parameters(oauthRequest.getParameters())
                .headers(oauthRequest.getHeaders())
                .okHttpClient(getHttpClient(context));
        // OAuthToken is checked first, so a request implementing both interfaces is treated as a
        // refresh using the stored refresh token.
        if (oauthRequest instanceof OAuthToken) {
            Token token = ((OAuthToken) oauthRequest).getToken();
            OAuth2Client client = oauthBuilder.build();
            return client
                    .refreshAccessToken(token.getRefreshToken());
        } else if (oauthRequest instanceof OAuthAuthorize) {
            OAuthAuthorize oauthAuthorize = (OAuthAuthorize) oauthRequest;
            oauthBuilder
                    .username(oauthAuthorize.getUsername())
                    .password(oauthAuthorize.getPassword());
            OAuth2Client client = oauthBuilder.build();
            return client
                    .requestAccessToken();
        } else
            return new OAuthResponse(new IllegalArgumentException());
    }

}
