/*
 * Describes one HTTP call for HttpHelper: its URL, GET or POST, body and headers.
 */
package com.prilevel.androidtools.interfaces;

import okhttp3.Headers;
import okhttp3.RequestBody;

public interface HttpRequest {
    enum METHOD {GET, POST}

    String getUrl();

    METHOD getMethod();

    RequestBody getRequest();

    Headers getHeaders();
}
