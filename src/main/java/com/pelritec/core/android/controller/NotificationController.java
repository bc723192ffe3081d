/*
 * Builds and posts the app's notifications on top of the shared base controller. There are three
 * kinds: a minimum-priority service notification that opens MainActivity, a plain user notice that
 * opens LoginActivity, and per-event car alerts whose title, text and channel come from
 * AlertHelper. Each notification is posted with its channel's id as the notification id.
 */
package com.pelritec.core.android.controller;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.pelritec.core.R;
import com.pelritec.core.android.activity.LoginActivity;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.helper.AlertHelper;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.tools.Functions;

public class NotificationController extends com.prilevel.androidtools.controller.NotificationController {

    /**
     * Casts the base singleton, so the registered instance must be this subclass.
     */
    public static NotificationController getInstance() {
        return (NotificationController) com.prilevel.androidtools.controller.NotificationController.getInstance();
    }

    public NotificationController(Context context, EnumConstants.NOTIFICATION_CHANNEL channels[]) {
        super(context, channels);
    }

    /**
     * Only builds the notification for the service channel and does not post it, leaving that to
     * the caller; the channel id serves as the request code.
     */
    public Notification getNotification(Context context, String notificationText) {
        Intent startNotification = new Intent(context, MainActivity.class);
        PendingIntent pending = PendingIntent.getActivity(context,
                EnumConstants.NOTIFICATION_CHANNEL.SERVICE_MIN.getId(), startNotification,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context,
                EnumConstants.NOTIFICATION_CHANNEL.SERVICE_MIN.name());
        notBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        notBuilder.setContentIntent(pending);
        notBuilder.setSmallIcon(R.drawable.ic_statusbar);
        notBuilder.setContentTitle(context.getString(R.string.app_name));
        notBuilder.setContentText(notificationText);
        notBuilder.setWhen(System.currentTimeMillis());
        return notBuilder.build();
    }

    /**
     * The channel id is also the notification id, so a new notice replaces the previous one on the
     * user channel.
     */
    public void showSimpleNotification(Context context, int text) {
        Intent startActivity = new Intent(context, LoginActivity.class);
        PendingIntent pending = PendingIntent.getActivity(context, EnumConstants.NOTIFICATION_CHANNEL.USER.getId(),
                startActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                EnumConstants.NOTIFICATION_CHANNEL.USER.name());
        builder.setContentIntent(pending);
        builder.setSmallIcon(R.drawable.ic_statusbar);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(text));
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        _notificationManager.notify(EnumConstants.NOTIFICATION_CHANNEL.USER.getId(), notification);
    }

    public void notify(Context context, CarDataHolder car, EventHolder event) {

        int icon = event.getNotificationImage();

        // A reason of -1 means the event gets no notification.
        int reason = AlertHelper.getReason(event.getEvent());

        if (reason != -1) {
            showNotification(context, AlertHelper.getTitle(context, event.getEvent(), car.getName()),
                    context.getString(reason), AlertHelper.getChannel(event.getEvent()), icon, event.getCarId());
        }
    }

    private void showNotification(Context context, String title, String notificationText,
                                 EnumConstants.NOTIFICATION_CHANNEL channel, int smallIcon, int carId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.name());
        builder.setContentIntent(getContentIntent(context, channel.getId(), carId));
        builder.setSmallIcon(smallIcon);
        builder.setContentTitle(title);
        builder.setContentText(notificationText);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
                // A channel with a sound resource id above 0 plays that resource; any other
                // channel plays the system default notification sound.
                if (channel.getSound() > 0) {
                    builder.setSound(Functions.getInstance().getResourceUri(context.getResources(), channel.getSound()));
                } else {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        _notificationManager.notify(channel.getId(), notification);
    }

    /**
     * The request code is the channel id, so alerts on one channel share one PendingIntent, and
     * FLAG_UPDATE_CURRENT replaces its extras, leaving the latest carId in the intent.
     */
    private PendingIntent getContentIntent(Context context, int requestCode, int carId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("carId", String.valueOf(carId));
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
