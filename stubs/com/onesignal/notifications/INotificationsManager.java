// Stands in for OneSignal 5's INotificationsManager (com.onesignal.notifications).
package com.onesignal.notifications;

/**
 * The SDK's notifications: the click listeners the app adds.
 */
public interface INotificationsManager {
    void addClickListener(INotificationClickListener listener);
}
