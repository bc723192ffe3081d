/*
 * Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (firebase-messaging). Only the
 * members the project calls. It talks to no server: nothing arrives by itself; the host delivers a
 * message by calling onMessageReceived and a new token by calling onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    // Nothing binds to the service: messages are handed to it directly.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
