/*
 * Stand-in for DatabaseError of the Firebase Realtime Database (firebase-database). It talks to no
 * server; the in-process tree of FirebaseDatabase never cancels a listener, so none is ever made.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
