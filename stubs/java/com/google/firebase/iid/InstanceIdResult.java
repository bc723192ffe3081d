/*
 * Stand-in for InstanceIdResult of Firebase Instance ID (firebase-iid). Only the members the project
 * calls. It talks to no server.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
