/*
 * Stand-in for DatabaseReference of the Firebase Realtime Database (firebase-database). Only the
 * members the project calls (the listener ones and keepSynced belong to its superclass Query in the
 * real library). It talks to no server: it names a path in the in-process tree of FirebaseDatabase.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {

    private final FirebaseDatabase _database;
    private final String _path;

    DatabaseReference(FirebaseDatabase database, String path) {
        _database = database;
        _path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(_database, FirebaseDatabase.normalize(_path + "/" + pathString));
    }

    public DatabaseReference getRef() {
        return this;
    }

    // Every node is already in this process, so there is nothing to keep synced.
    public void keepSynced(boolean keepSynced) {
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        _database.addListener(_path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        _database.removeListener(_path, listener);
    }

    // Null removes the node.
    public Task<Void> setValue(Object value) {
        _database.setValue(_path, value);
        return Tasks.forResult(null);
    }
}
