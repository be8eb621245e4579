// Stands in for OneSignal 5's INotificationClickEvent (com.onesignal.notifications).
package com.onesignal.notifications;

/**
 * The user's tap on a shown push.
 */
public interface INotificationClickEvent {
    INotification getNotification();
}
