/*
 * Drives the running CIPService through a logged-in MainActivity and checks its foreground
 * notification, its recovery after the test server drops every connection, and what happens to it
 * once the main screen stops. The service is read from the activity's private _cipService field,
 * and its status is the text of the last foreground notification, read through the Robolectric
 * shadow. The two stop tests turn on the car's unlock alert: with it on, no stop task is held and
 * the service does not stop itself; without it, a TimerTask is due service_stop_delay minutes
 * ahead and stops the service when run.
 */
package com.pelritec.core.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.constants.EnumConstants;

import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CIPServiceTest extends AppRun
{
    /**
     * Server unit id whose states the second test changes; the app shows its car as 102, named
     * Fabia.
     */
    private static final String FABIA = "356938035643817";

    @Test
    public void theForegroundNotificationTellsTheStatusAndTheServiceReconnectsAfterADrop()
    {
        MainActivity main = logIn("john", "secret1");
        // The service is reachable only through the activity's private field, so it is read by
        // reflection, and a rename of _cipService fails here.
        CIPService service = ReflectionHelpers.getField(main, "_cipService");
        assertEquals(main.getString(R.string.text_monitoring_your_car_status), statusText(service));

        // Counted before the drop so the reconnect check can tell a new request 43 from those sent
        // at login.
        int restores = _server.requestCount(43);
        _server.dropConnections();
        // After a drop the notification's text first turns to the connecting message.
        runUntil("connecting", () -> main.getString(R.string.msg_service_server_connecting).equals(statusText(service)));
        // the next attempt waits socket_retry_delay
        runFor(main.getResources().getInteger(R.integer.socket_retry_delay) - 2000);
        // All three must hold together: a fresh request 43, a connected TCP client and the
        // monitoring text back in the notification.
        runUntil("the session restored", () -> _server.requestCount(43) > restores && service.getTcpClient().isConnected()
            && main.getString(R.string.text_monitoring_your_car_status).equals(statusText(service)));
    }

    @Test
    public void aCarWithTheUnlockAlertOnRaisesTheUnlockNotificationAndKeepsTheServiceAfterTheAppStops()
    {
        MainActivity main = logIn("john", "secret1");
        CIPService service = ReflectionHelpers.getField(main, "_cipService");
        // The finally block resets the unit's states even if an assertion fails, so later tests do
        // not start from these states.
        try
        {
            // the unit reports the unlock alert on, then, a second later, its doors unlocked
            _server.setStates(FABIA, 0, 0, 2, 65, 2);
            runUntil("the alert on", () -> CarDataController.getInstance().getCar(102).isEnableUnlockAlert());
            // The second state change is kept more than a second after the first, as the comment
            // above describes.
            runFor(1100);
            _server.setStates(FABIA, 0xF0, 0, 2, 65, 2);
            NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            // The unlock alert is posted with the USER channel's id as its notification id.
            runUntil("the unlock notification", () -> shadowOf(manager).getNotification(EnumConstants.NOTIFICATION_CHANNEL.USER.getId()) != null);
            Notification notification = shadowOf(manager).getNotification(EnumConstants.NOTIFICATION_CHANNEL.USER.getId());
            assertEquals(main.getString(R.string.alert_title_car_unlocked, "Fabia"), shadowOf(notification).getContentTitle().toString());

            // With the unlock alert on, stopping the screen must leave _taskStopService null and
            // the service running.
            stop(main);
            runFor(500);
            assertNull(ReflectionHelpers.getField(service, "_taskStopService"));
            assertFalse(shadowOf(service).isStoppedBySelf());
        }
        finally
        {
            // The same one-second gap is kept before the reset.
            runFor(1100);
            _server.setStates(FABIA, 0, 0, 2, 65, 0);
        }
    }

    @Test
    public void withNoUnlockAlertTheServiceStopsAfterTheDelayOnceTheAppStops()
    {
        MainActivity main = logIn("john", "secret1");
        CIPService service = ReflectionHelpers.getField(main, "_cipService");
        stop(main);
        runFor(500);
        // Once the screen stops with no unlock alert, the service holds its pending stop in
        // _taskStopService.
        TimerTask stopTask = ReflectionHelpers.getField(service, "_taskStopService");
        // service_stop_delay is in minutes, so it is turned into milliseconds; 5, for example,
        // gives 5 * 60 * 1000 = 300000 ms.
        long delay = main.getResources().getInteger(R.integer.service_stop_delay) * 60 * 1000L;
        // scheduledExecutionTime is a wall-clock time, so the remainder is taken against
        // System.currentTimeMillis; the 5 s window allows for the time spent since the task was
        // scheduled.
        long due = stopTask.scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue("stops in " + due + " ms", due > delay - 5000 && due <= delay);
        // the delay passes
        stopTask.run();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Content text of the service's latest foreground notification, the status line the tests
     * compare with string resources.
     */
    private static String statusText(CIPService service)
    {
        return shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString();
    }

    /** The user leaves the app: the system stops the main screen. */
    private static void stop(MainActivity main)
    {
        // Pause comes before stop, the order the system uses when the user leaves the app.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
    }
}
