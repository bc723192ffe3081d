/*
 * Sends HttpRequest descriptions through one shared OkHttpClient and hands the response text to an
 * HttpAnswer. Each query is an RxJava Single: executeQuery sends the request, and a 401 on an
 * OAuthToken request becomes an OAuthException. When OAuthController allows it, the token is
 * refreshed and the request is sent once more. The text is then parsed by the answer, its success
 * callback runs, any Locker is unlocked, and the result reaches the observer on the main thread.
 * get waits for the value, call subscribes and returns, and gzip handling is chosen per instance.
 */
package com.prilevel.androidtools.network;

import android.accounts.AuthenticatorException;
import android.content.Context;

import com.prilevel.androidtools.controller.OAuthController;
import com.prilevel.androidtools.interfaces.HttpRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.OAuthException;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.prilevel.androidtools.oauth2.Token;
import com.prilevel.androidtools.tools.Locker;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

public class HttpHelper {

    /**
     * Built once in the constructor and shared by every query of this instance, so its
     * interceptors apply to all of them.
     */
    private final OkHttpClient _okHttpClient;
    /**
     * When true, request bodies are gzip-compressed and responses that carry a Content-Encoding
     * header are unzipped.
     */
    private boolean _isGzip;

    /**
     * Returns whatever setInstance stored last. The constructor does not register itself, so this
     * stays null until setInstance is called.
     */
    public static HttpHelper getInstance() {
        return _instance;
    }

    public static void setInstance(HttpHelper instance) {
        _instance = instance;
    }

    private static HttpHelper _instance;

    /**
     * _isGzip must be set before the builder is made, because getHttpClientBuilder reads it to
     * decide whether to add the gzip interceptor.
     */
    public HttpHelper(Context context, boolean isGzip) {
        _isGzip = isGzip;
        _okHttpClient = getHttpClientBuilder(context).build();
    }

    public HttpHelper(Context context) {
        this(context, true);
    }

    /**
     * Waits on the calling thread for the parsed value. Any failure, including an OAuth error that
     * could not be refreshed, is printed and becomes null. onAnswer is not subscribed here, so
     * only its parser and success callback run, never its onSuccess or onError.
     */
    public <T> T get(final Context context, final HttpRequest httpRequest, final HttpAnswer<T> onAnswer, int delayMillis) {
        try {
            return getQuery(context, httpRequest, onAnswer, delayMillis, null).blockingGet();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public <T> T get(final Context context, final HttpRequest httpRequest, final HttpAnswer<T> onAnswer) {
        return get(context, httpRequest, onAnswer, 0);
    }

    /**
     * Starts the query asynchronously with onAnswer as the observer. The Locker is locked only
     * after subscribing, and the pipeline's doFinally unlocks it.
     */
    public <T> void call(final Context context, final HttpRequest httpRequest, final HttpAnswer<T> onAnswer, int delayMillis, final Locker locker) {
        getQuery(context, httpRequest, onAnswer, delayMillis, locker).subscribe(onAnswer);
        if (locker != null)
            locker.lock();
    }

    public <T> void call(final Context context, final HttpRequest httpRequest, final HttpAnswer<T> onAnswer, final Locker locker) {
        call(context, httpRequest, onAnswer, 0, locker);
    }

    public <T> void call(final Context context, final HttpRequest httpRequest, final HttpAnswer<T> onAnswer, int delayMillis) {
        call(context, httpRequest, onAnswer, delayMillis, null);
    }

    public <T> void call(final Context context, final HttpRequest httpRequest, final HttpAnswer<T> onAnswer) {
        call(context, httpRequest, onAnswer, null);
    }

    /**
     * Builds a cold pipeline, so nothing runs until subscription. After the optional delay the
     * request runs on a new thread. Parsing and the success callback run downstream of it, and the
     * final value or error is handed to the observer on the main thread.
     */
    private <T> Single<T> getQuery(final Context context, final HttpRequest httpRequest, final HttpAnswer<T> onAnswer, int delayMillis, final Locker locker) {
        return
                Single.defer(new Callable<SingleSource<String>>() {
                    @Override
                    public SingleSource<String> call() throws Exception {
                        // defer makes executeQuery run once per subscription, on the subscribing
                        // thread, rather than while the Single is being built.
                        return Single.just(executeQuery(context, httpRequest));
                    }
                })
                        .onErrorResumeNext(new Function<Throwable, SingleSource<String>>() {
                            @Override
                            public SingleSource<String> apply(Throwable throwable) throws Exception {
                                // Only an OAuth failure with refreshing allowed is retried: the
                                // token is refreshed and the request is sent once more. An error
                                // from that second attempt is not caught again, because
                                // onErrorResumeNext covers only the first source.
                                if (isOAuth(throwable) && OAuthController.getInstance().isRefreshToken()) {
                                    return refreshTokenAndExecuteQuery(context, httpRequest);
                                } else {
                                    throw (Exception) throwable;
                                }
                            }
                        })
                        .map(new Function<String, T>() {
                            @Override
                            public T apply(String json) {
                                return onAnswer.parser(json);
                            }
                        })
                        .doOnSuccess(new Consumer<T>() {
                            @Override
                            public void accept(T t) {
                                onAnswer.doOnSuccess(t);
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                // doFinally also runs on error or disposal, so the Locker is
                                // released however the query ends.
                                if (locker != null)
                                    locker.unlock();
                            }
                        })
                        // The query runs on its own thread: the timer's thread may be interrupted
                        // when the timer fires before its subscription is set (RxJava race).
                        .subscribeOn(Schedulers.newThread())
                        .delaySubscription(delayMillis, TimeUnit.MILLISECONDS, Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The gzip interceptor is added as an application interceptor, so it sees each request before
     * OkHttp's own header handling.
     */
    public OkHttpClient.Builder getHttpClientBuilder(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (_isGzip)
            builder.addInterceptor(new GzipRequestInterceptor());
        return builder;
    }

    /**
     * Returns the body text for every status code except a 401 on an OAuthToken request. That case
     * throws OAuthException so getQuery can try a token refresh. string() reads the whole body and
     * closes it.
     */
    private String executeQuery(Context context, HttpRequest httpRequest) throws Exception {
        Response response = FirebasePerfOkHttpClient.execute(_okHttpClient.newCall(getRequest(httpRequest)));
        if (response.code() == 401 && isOAuth(httpRequest))
            throw new OAuthException(new AuthenticatorException());
        return response.body().string();
    }

    /**
     * Refreshes the access token through OAuthController, then sends the same request again.
     * getRequest is rebuilt from httpRequest, so the Authorization header uses whatever token
     * getToken returns at that point.
     */
    private Single<String> refreshTokenAndExecuteQuery(final Context context, final HttpRequest httpRequest) {
        return OAuthController.getInstance().refreshAccessToken(context).map(new Function<OAuthResponse, String>() {
            @Override
            public String apply(OAuthResponse oAuthResponse) throws Exception {
                return executeQuery(context, httpRequest);
            }
        });
    }

    private boolean isOAuth(HttpRequest httpRequest) {
        return httpRequest instanceof OAuthToken;
    }

    /**
     * Recognises an OAuthException given directly, or as a direct member of a CompositeException,
     * which RxJava uses to carry several errors at once. Causes nested deeper are not searched.
     */
    private boolean isOAuth(Throwable throwable) {
        if (throwable instanceof OAuthException)
            return true;
        else if (throwable instanceof CompositeException) {
            for (Throwable t : ((CompositeException) throwable).getExceptions())
                if (t instanceof OAuthException)
                    return true;
        }
        return false;
    }

    /**
     * Anything other than POST becomes a GET without a body.
     */
    private Request getRequest(HttpRequest httpRequest) {
        // headers(...) replaces every header, so it must come first; if called later it would wipe
        // cache-control, Accept-Encoding and Authorization.
        Request.Builder reauestBuilder = new Request.Builder()
                .headers(httpRequest.getHeaders())
                .header("cache-control", "no-cache");
        // Setting Accept-Encoding by hand means OkHttp leaves the response compressed, which is
        // why GzipRequestInterceptor unzips it.
        if (_isGzip)
            reauestBuilder.header("Accept-Encoding", "gzip");
        addAuthorization(httpRequest, reauestBuilder);
        if (httpRequest.getMethod() == HttpRequest.METHOD.POST)
            reauestBuilder
                    .url(httpRequest.getUrl())
                    .post(httpRequest.getRequest());
        else
            reauestBuilder
                    .url(httpRequest.getUrl())
                    .get();
        return reauestBuilder.build();
    }

    private void addAuthorization(HttpRequest httpRequest, Request.Builder reauestBuilder) {
        if (isOAuth(httpRequest)) {
            Token token = ((OAuthToken) httpRequest).getToken();
            // Without a token or access token the request goes out with no Authorization header,
            // and a resulting 401 can still trigger a refresh.
            if (token != null && token.getAccessToken() != null)
                reauestBuilder.header("authorization", "Bearer " + token.getAccessToken());
        }
    }

    private class GzipRequestInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request compressedRequest = originalRequest;
            // Requests without a body, such as GET, and bodies already marked with a
            // Content-Encoding pass unchanged, so nothing is compressed twice.
            if (originalRequest.body() != null && originalRequest.header("Content-Encoding") == null)
                compressedRequest = originalRequest.newBuilder()
                        .header("Accept-Encoding", "gzip")
                        .header("Content-Encoding", "gzip")
                        .method(originalRequest.method(), compress(originalRequest.body()))
                        .build();
            Response response = chain.proceed(compressedRequest);

            // A response is unzipped whenever it carries any Content-Encoding header; without one
            // it is returned as it came.
            if (response.body() == null || response.header("Content-Encoding") == null)
                return response;

            return response.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .body(decompress(response.body()))
                    .build();
        }

        private RequestBody compress(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing finishes the gzip stream and writes its trailer; without it the body
                    // would end incomplete.
                    gzipSink.close();
                }

                @Override
                public long contentLength() {
                    // -1 marks the length as unknown, since the compressed size is known only
                    // after writing, so OkHttp streams the body chunked.
                    return -1;
                }
            };
        }

        private ResponseBody decompress(final ResponseBody body) {
            return new ResponseBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public BufferedSource source() {
                    // Reading goes through GzipSource, so executeQuery's string() sees the
                    // unzipped bytes.
                    return Okio.buffer(new GzipSource(body.source()));
                }

                @Override
                public long contentLength() {
                    return -1;
                }
            };
        }
    }

}
