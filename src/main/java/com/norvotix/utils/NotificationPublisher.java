/*
 * Builds and posts notifications. publish first makes sure the channel exists, then wraps a
 * MainActivity launch in a pending intent keyed by the notification id, and posts a notification
 * under that same id. Publishing again with an id already shown replaces the earlier notification
 * and refreshes its pending intent's extras.
 */
package com.norvotix.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.res.R;

/**
 * Posts the app's notifications on the "StreakGoal" channel (the onboarding notification page
 * looks for it). Opening one starts the dashboard (MainActivity) with the notification's id under
 * NOTIFICATION_ID.
 */
public class NotificationPublisher {

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String CHANNEL_ID = "StreakGoal";

    /**
     * Channels exist only from API 26 on; creating one again with the same id does not add a
     * second channel, so publish can call this every time.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void publish(Context context, int notificationId, String title, String text) {
        createChannel(context);
        Intent intent = new Intent().setClassName(context, "com.norvotix.activities.MainActivity")
                .putExtra(NOTIFICATION_ID, notificationId);
        // The notification id doubles as the request code, so each id gets its own pending intent;
        // FLAG_UPDATE_CURRENT swaps in the new extras when one already exists for that id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManagerCompat.from(context).notify(notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
