// Stands in for OneSignal 5's INotificationReceivedEvent (com.onesignal.notifications).
package com.onesignal.notifications;

import android.content.Context;

/**
 * A push that arrived; preventDefault() keeps it from being shown.
 */
public interface INotificationReceivedEvent {
    Context getContext();

    IDisplayableNotification getNotification();

    void preventDefault();
}
