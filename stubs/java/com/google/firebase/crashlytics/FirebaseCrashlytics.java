/*
 * Stand-in for FirebaseCrashlytics of Firebase Crashlytics (firebase-crashlytics). Only the members
 * the project calls, plus getters for a run to read what was recorded. It talks to no server: log
 * lines, exceptions and custom keys are kept in memory and sent nowhere.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> _log = new ArrayList<>();
    private final List<Throwable> _exceptions = new ArrayList<>();
    private final Map<String, Object> _customKeys = new HashMap<>();
    private boolean _collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        _collectionEnabled = enabled;
    }

    public synchronized void setCustomKey(String key, boolean value) {
        _customKeys.put(key, value);
    }

    public synchronized void recordException(Throwable throwable) {
        _exceptions.add(throwable);
    }

    public synchronized void log(String message) {
        _log.add(message);
    }

    // For a run to read.

    public synchronized List<String> getLog() {
        return new ArrayList<>(_log);
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(_exceptions);
    }

    public synchronized Map<String, Object> getCustomKeys() {
        return new HashMap<>(_customKeys);
    }

    public synchronized boolean isCrashlyticsCollectionEnabled() {
        return _collectionEnabled;
    }
}
