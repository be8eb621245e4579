// Stands in for OneSignal 5's IDisplayableNotification (com.onesignal.notifications).
package com.onesignal.notifications;

/**
 * A push that is about to be shown.
 */
public interface IDisplayableNotification extends INotification {
}
