/*
 * Stand-in for FirebasePerfOkHttpClient of Firebase Performance Monitoring (firebase-perf). Only the
 * members the project calls, plus a getter for a run to read what was recorded. It talks to no
 * server: the call is executed as given and its request is kept in memory, sent nowhere.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    private static final List<Request> _requests = new ArrayList<>();

    public static Response execute(Call call) throws IOException {
        synchronized (_requests) {
            _requests.add(call.request());
        }
        return call.execute();
    }

    // For a run to read: the requests executed through here, in order.
    public static List<Request> getRecordedRequests() {
        synchronized (_requests) {
            return new ArrayList<>(_requests);
        }
    }
}
