// Stands in for the OneSignal 5 SDK (com.onesignal, not served by the registry here): the user's
// tags are kept in memory, a push handed to receiveNotification goes through the app's
// notification service extension, as the SDK does with a push from its server, and a tap on a
// shown push played by clickNotification reaches the app's click listeners.
package com.onesignal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.onesignal.notifications.IDisplayableNotification;
import com.onesignal.notifications.INotificationClickListener;
import com.onesignal.notifications.INotificationReceivedEvent;
import com.onesignal.notifications.INotificationServiceExtension;
import com.onesignal.notifications.INotificationsManager;
import com.onesignal.user.IUserManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry point.
 */
public class OneSignal {
    private static final Map<String, String> tags = new HashMap<>();

    private static final IUserManager user = new IUserManager() {
        @Override
        public void addTag(String key, String value) {
            synchronized (tags) {
                tags.put(key, value);
            }
        }
    };

    public static IUserManager getUser() {
        return user;
    }

    private static final List<INotificationClickListener> clickListeners = new ArrayList<>();

    private static final INotificationsManager notifications = clickListeners::add;

    public static INotificationsManager getNotifications() {
        return notifications;
    }

    /**
     * Plays the user's tap on a shown push whose additional data is data: each click listener the
     * app added is told of it. Bringing the app to the front, as the SDK then does, is the host's.
     */
    public static void clickNotification(JSONObject data) {
        clickListeners.forEach(listener -> listener.onClick(() -> () -> data));
    }

    /**
     * Delivers a push whose additional data is data: the extension named by the manifest's
     * com.onesignal.NotificationServiceExtension meta-data sees it first. Returns whether the
     * notification is shown, that is, the extension did not call preventDefault().
     */
    public static boolean receiveNotification(Context context, JSONObject data) throws Exception {
        String extension = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.onesignal.NotificationServiceExtension");
        boolean[] prevented = {false};
        IDisplayableNotification notification = () -> data;
        ((INotificationServiceExtension) Class.forName(extension).getDeclaredConstructor().newInstance())
                .onNotificationReceived(new INotificationReceivedEvent() {
                    @Override
                    public Context getContext() {
                        return context;
                    }

                    @Override
                    public IDisplayableNotification getNotification() {
                        return notification;
                    }

                    @Override
                    public void preventDefault() {
                        prevented[0] = true;
                    }
                });
        Log.d("OneSignal", (prevented[0] ? "not shown: " : "shown: ") + data);
        return !prevented[0];
    }
}
