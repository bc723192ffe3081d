/*
 * Stand-in for FirebaseAnalytics of Google Analytics for Firebase (firebase-analytics). Only the
 * members the project calls, plus a getter for a run to read what was logged. It talks to no
 * server: events are kept in memory and sent nowhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final List<Pair<String, Bundle>> _events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void logEvent(String name, Bundle params) {
        _events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
    }

    // For a run to read: each event's name and parameters, in the order logged.
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<>(_events);
    }
}
