/*
 * Stand-in for DataSnapshot of the Firebase Realtime Database (firebase-database). Only the members
 * the project calls. It talks to no server: it holds a copy of one node of the in-process tree of
 * FirebaseDatabase, taken when the event was raised. As in the real one, whole numbers read back as
 * Long, other numbers as Double, and a node with children as a Map of its children's values.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final String _key;
    private final Object _value;

    DataSnapshot(String key, Object value) {
        _key = key;
        _value = value;
    }

    public String getKey() {
        return _key;
    }

    public Object getValue() {
        return _value;
    }
}
