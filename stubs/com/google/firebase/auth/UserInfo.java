// Stands in for firebase-auth's UserInfo (not served by any registry).
package com.google.firebase.auth;

/**
 * One identity of a user at a provider ("firebase", "password", ...).
 */
public interface UserInfo {
    String getProviderId();
}
