// Stands in for firebase-auth's internal JSON parse failure (not served by any registry).
package com.google.android.gms.internal.firebase_auth_api;

/**
 * Unchecked wrapper of a parse error.
 */
public class zzzh extends RuntimeException {
    public zzzh(Throwable cause) {
        super(cause);
    }
}
