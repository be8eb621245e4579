// Stands in for Firebase Auth's AdditionalUserInfo (com.google.firebase.auth, not served by any registry).
package com.google.firebase.auth;

/**
 * What a sign-in adds about the user: the provider the user signed in with.
 */
public class AdditionalUserInfo {
    public final String providerId;

    public AdditionalUserInfo(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderId() {
        return providerId;
    }
}
