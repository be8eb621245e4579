// Stands in for OneSignal 5's INotification (com.onesignal.notifications).
package com.onesignal.notifications;

import org.json.JSONObject;

/**
 * A push's content: the additional data its sender attached.
 */
public interface INotification {
    JSONObject getAdditionalData();
}
