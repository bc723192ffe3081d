/*
 * A callback that receives a parsed HTTP result once it succeeds.
 */
package com.prilevel.androidtools.interfaces;

public interface HttpOnSuccess<T> {
    void doOnSuccess(T value);
}
