// Stands in for OneSignal 5's INotificationServiceExtension (com.onesignal.notifications).
package com.onesignal.notifications;

/**
 * The app's hook that sees each push before it is shown.
 */
public interface INotificationServiceExtension {
    void onNotificationReceived(INotificationReceivedEvent event);
}
