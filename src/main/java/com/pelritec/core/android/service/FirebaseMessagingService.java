/*
 * Receives Firebase Cloud Messaging callbacks and relays them to CIPService. A new token goes out
 * as a FIREBASE_TOKEN_RECEIVED broadcast. A message carrying both a notification and data is shown
 * as a local event notification and then announced with EVENT_RECEIVED, so the service can fetch
 * that car's history. setPackage limits both broadcasts to this app.
 */
package com.pelritec.core.android.service;

import android.content.Context;
import android.content.Intent;

import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.NotificationController;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.tools.Functions;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
  private final Object lock = new Object[0];

  @Override
  public void onNewToken(String s)
  {
    super.onNewToken(s);

    // Sent even if CIPService is not running; its receiver forwards the token only while
    // connected.
    Intent intent = new Intent(CIPService.FIREBASE_TOKEN_RECEIVED);
    intent.setPackage(getPackageName());
    intent.putExtra("token", s);
    sendBroadcast(intent);
  }

  @Override
  public void onMessageReceived(RemoteMessage message)
  {
    super.onMessageReceived(message);
    RemoteMessage.Notification notification = message.getNotification();
    Map<String, String> data = message.getData();

    // Only messages with both a notification and a data payload are handled.
    if (notification != null && data != null)
    {
      // The shared controller may not exist yet when a message arrives; the lock keeps concurrent
      // messages from initializing it twice.
      initializeApp(getApplicationContext());

      EventHolder event = new EventHolder(data);
      NotificationController.getInstance().notify(
        getApplicationContext(), CarDataController.getInstance().getCar(event.getCarId()), event);

      Intent intent = new Intent(CIPService.EVENT_RECEIVED);
      intent.setPackage(getPackageName());
      intent.putExtra("carId", event.getCarId());
      sendBroadcast(intent);
    }
  }

  private void initializeApp(Context context)
  {
    synchronized (lock)
    {
      if (CarDataController.getInstance() == null)
        Functions.getInstance().initialize(context);
    }
  }
}
