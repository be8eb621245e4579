// Stands in for Firebase Auth's FirebaseAuthException (com.google.firebase.auth, not served by any
// registry).
package com.google.firebase.auth;

/**
 * A failed auth call, with Firebase's error code ("ERROR_WRONG_PASSWORD", ...).
 */
public class FirebaseAuthException extends Exception {
    public final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
