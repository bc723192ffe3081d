/*
 * Hands FirebaseMessagingService RemoteMessages built from bundles and checks what follows. A
 * message with a notification block posts an OTHER-channel notification whose title joins the car
 * name and the body, starts a history fetch for that car, and carries a tap intent that opens
 * MainActivity on that car. A data-only message posts nothing, and a new token reaches the test
 * server's user record. Each service is built fresh through Robolectric and its callbacks are
 * called directly.
 */
package com.pelritec.core.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pelritec.core.AppRun;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.tools.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class FirebaseMessagingServiceTest extends AppRun
{
    /**
     * Server unit id of car 101, named Octavia, on which the first test raises an event.
     */
    private static final String OCTAVIA = "356938035643809";

    @Test
    public void aPushShowsTheEventsNotificationFetchesTheCarsHistoryAndOpensThatCar()
    {
        logIn("john", "secret1");
        // Counted before the push so that the wait below sees the fetch the push causes.
        int requests = _server.requestCount(16);
        // The server holds the event before the push arrives, so the history fetch finds it and
        // the car's event count becomes 1.
        _server.raiseEvent(OCTAVIA, 1);
        Bundle message = new Bundle();
        // The gcm.n keys form the message's notification block as RemoteMessage reads it from a
        // bundle; the remaining keys are its data payload.
        message.putString("gcm.n.title", "Octavia");
        message.putString("gcm.n.body", "Connection established");
        message.putString("carId", "101");
        message.putString("event", "1");
        // The event time goes in the DateUtils encoding, and every value is a string, the way data
        // payloads arrive.
        message.putString("time", String.valueOf(DateUtils.encodeDate(System.currentTimeMillis())));
        message.putString("endTime", "0");
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        Notification notification = notifications.getNotification(EnumConstants.NOTIFICATION_CHANNEL.OTHER.getId());
        assertEquals("OTHER", notification.getChannelId());
        // The title is the car name, a colon, and the body with its first letter lowered:
        // "Octavia" and "Connection established" give "Octavia: connection established".
        assertEquals("Octavia: connection established", shadowOf(notification).getContentTitle().toString());
        // The OTHER channel's sound must be the raw resource named other.
        assertTrue(manager.getNotificationChannel("OTHER").getSound().toString().endsWith("/raw/other"));

        runUntil("Octavia's history fetched", () -> _server.requestCount(16) > requests
            && CarDataController.getInstance().getCar(101).getEventCount() == 1);

        // The intent saved in the notification's PendingIntent is the one a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Starting MainActivity from that intent must make car 101 the active car.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(101, CarDataController.getInstance().getActiveCar().getId());
    }

    @Test
    public void aMessageWithoutANotificationBlockShowsNothing()
    {
        // With no gcm.n keys the message has no notification block at all.
        Bundle message = new Bundle();
        message.putString("carId", "101");
        message.putString("event", "2");
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        // Gives any posted work time to run before checking that nothing was shown.
        runFor(200);
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenReachesTheServer()
    {
        logIn("john", "secret1");
        // The token is checked on the logged-in user's record on the server.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("token-from-the-host");
        runUntil("the token sent", () -> "token-from-the-host".equals(_server.user("john").token));
    }
}
