// Stands in for OneSignal 5's IDisplayableNotification (com.onesignal.notifications).
package com.onesignal.notifications;

import org.json.JSONObject;

/**
 * A push's content: the additional data its sender attached.
 */
public interface IDisplayableNotification {
    JSONObject getAdditionalData();
}
