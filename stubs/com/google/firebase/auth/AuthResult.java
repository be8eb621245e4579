// Stands in for Firebase Auth's AuthResult (com.google.firebase.auth, not served by any registry).
package com.google.firebase.auth;

/**
 * The user a sign-in or sign-up produced.
 */
public class AuthResult {
    public final FirebaseUser user;

    public AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
