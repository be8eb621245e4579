package com.norvotix.utils.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvotix.utils.NotificationPublisher;

import app.purchase.NotificationScheduler;

import org.json.JSONObject;

/**
 * Receives the alarms NotificationScheduler sets and posts the notification each asks for: the
 * title and text of the config entry named by its "type" and "id" extras.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        int id = intent.getIntExtra("id", 0);
        NotificationScheduler scheduler = new NotificationScheduler();
        JSONObject entry = type == null ? null : scheduler.getEntry(context, type, id);
        if (entry != null) {
            NotificationPublisher.publish(context, entry.optInt("notificationId", scheduler.getRequestCode(type, id)),
                    entry.optString("title"), entry.optString("text"));
        }
    }
}
