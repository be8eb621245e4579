// Stands in for Play Integrity (com.google.android.play:integrity, not served by any registry).
// There is no Play Store here, so every token request is refused.
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

/**
 * Makes the IntegrityManager.
 */
public class IntegrityManagerFactory {

    public static IntegrityManager create(Context context) {
        return request -> Tasks.forException(new IntegrityServiceException(-1, "Integrity API is not available on this device."));
    }
}
