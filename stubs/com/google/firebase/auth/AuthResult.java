// Stands in for Firebase Auth's AuthResult (com.google.firebase.auth, not served by any registry).
package com.google.firebase.auth;

/**
 * The user a sign-in or sign-up produced, and the provider it used.
 */
public class AuthResult {
    public final FirebaseUser user;
    public final AdditionalUserInfo additionalUserInfo;

    public AuthResult(FirebaseUser user, String providerId) {
        this.user = user;
        this.additionalUserInfo = new AdditionalUserInfo(providerId);
    }

    public FirebaseUser getUser() {
        return user;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return additionalUserInfo;
    }
}
