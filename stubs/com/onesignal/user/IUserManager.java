// Stands in for OneSignal 5's IUserManager (com.onesignal.user).
package com.onesignal.user;

/**
 * The current OneSignal user: the tags set on it.
 */
public interface IUserManager {
    void addTag(String key, String value);
}
