// Stands in for OneSignal 5's INotificationClickListener (com.onesignal.notifications).
package com.onesignal.notifications;

/**
 * The app's hook told of each tap on a push.
 */
public interface INotificationClickListener {
    void onClick(INotificationClickEvent event);
}
