// Stands in for firebase-auth's FirebaseUserMetadata (not served by any registry).
package com.google.firebase.auth;

import android.os.Parcelable;

/**
 * When the user was created.
 */
public interface FirebaseUserMetadata extends Parcelable {
    long getCreationTimestamp();
}
