/*
 * Base SingleObserver for HttpHelper. Subclasses turn the body text into T in parser and handle
 * the Rx callbacks. An optional HttpOnSuccess set here is run by doOnSuccess when a value arrives,
 * and nothing happens if none is set.
 */
package com.prilevel.androidtools.network;

import com.prilevel.androidtools.interfaces.HttpOnSuccess;

import io.reactivex.SingleObserver;

public abstract class HttpAnswer<T> implements SingleObserver<T> {

    private HttpOnSuccess<T> _onSuccess;

    public void setOnSuccess(HttpOnSuccess<T> onSuccess) {
        this._onSuccess = onSuccess;
    }

    public void doOnSuccess(T value) {
        if (_onSuccess != null)
            _onSuccess.doOnSuccess(value);
    }

    abstract public T parser(String json);
}
