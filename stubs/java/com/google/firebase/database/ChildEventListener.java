/*
 * Stand-in for ChildEventListener of the Firebase Realtime Database (firebase-database). It talks to
 * no server: the events come from the in-process tree of FirebaseDatabase.
 */
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
