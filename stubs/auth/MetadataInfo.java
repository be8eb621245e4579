// Stands in for firebase-auth's FirebaseUserMetadata (not served by any registry), under the name
// auth/user uses.
package auth;

import android.os.Parcelable;

/**
 * When the user was created.
 */
public interface MetadataInfo extends Parcelable {
    long getCreationTimestamp();
}
