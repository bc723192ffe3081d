/*
 * Wraps the system NotificationManager behind a process-wide instance that callers register with
 * setInstance. The constructor gets the manager and, on API 26 and later, registers one channel
 * per NOTIFICATION_CHANNEL entry, turning each entry's compat priority into a channel importance.
 * cancel and cancelAll then remove posted notifications, either by id or all at once.
 */
package com.prilevel.androidtools.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.prilevel.androidtools.interfaces.NOTIFICATION_CHANNEL;
import com.prilevel.androidtools.tools.Functions;

public class NotificationController {
    private static NotificationController _instance;
    protected NotificationManager _notificationManager;

    /**
     * Returns null until setInstance has been called.
     */
    public static NotificationController getInstance() {
        return _instance;
    }

    public static void setInstance(NotificationController instance) {
        _instance = instance;
    }

    public NotificationController(Context context, NOTIFICATION_CHANNEL[] notifChans) {
        _notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26, so older devices skip channel setup
        // entirely.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannels(context, notifChans);
    }

    public void cancel(int id) {
        _notificationManager.cancel(id);
    }

    public void cancelAll() {
        _notificationManager.cancelAll();
    }

    /**
     * The new way to create notifications, enable it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannels(Context context, NOTIFICATION_CHANNEL[] notifChans) {
        AudioAttributes att = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        for (NOTIFICATION_CHANNEL notifChan : notifChans) {
            // The channel id is the constant's name(), so notifications must be posted with that
            // same string; registering an id again keeps the importance and sound Android stored
            // the first time.
            NotificationChannel channel = new NotificationChannel(
                    notifChan.name(),
                    context.getString(notifChan.getTitleResId()),
                    getPriority(notifChan.getPriority()));
            channel.enableLights(true);

            // A sound value of 0 or less leaves the channel's default sound; a positive value is
            // passed as a resource id to getResourceUri and paired with the shared sonification
            // attributes.
            if (notifChan.getSound() > 0)
                channel.setSound(Functions.getInstance().getResourceUri(context.getResources(),
                        notifChan.getSound()), att);

            _notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Maps each NotificationCompat priority to the matching importance; PRIORITY_DEFAULT and any
     * other value, such as 5, fall to IMPORTANCE_DEFAULT.
     */
    private int getPriority(int priority) {
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            case NotificationCompat.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case NotificationCompat.PRIORITY_HIGH:
                return NotificationManager.IMPORTANCE_HIGH;
            case NotificationCompat.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_MAX;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }
}
