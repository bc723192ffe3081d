/*
 * Stand-in for FirebasePerfUrlConnection of Firebase Performance Monitoring (firebase-perf). Only the
 * members the project calls, plus a getter for a run to read what was recorded. It talks to no
 * server: the connection is handed back as given and its URL is kept in memory, sent nowhere.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class FirebasePerfUrlConnection {

    private static final List<URL> _urls = new ArrayList<>();

    public static Object instrument(Object connection) throws IOException {
        if (connection instanceof URLConnection) {
            synchronized (_urls) {
                _urls.add(((URLConnection) connection).getURL());
            }
        }
        return connection;
    }

    // For a run to read: the URLs of the connections instrumented, in order.
    public static List<URL> getRecordedUrls() {
        synchronized (_urls) {
            return new ArrayList<>(_urls);
        }
    }
}
