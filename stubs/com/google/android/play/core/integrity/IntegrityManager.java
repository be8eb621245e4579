// Stands in for Play Integrity's IntegrityManager (com.google.android.play.core.integrity).
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

/**
 * Asks Google Play for an integrity token.
 */
public interface IntegrityManager {
    Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request);
}
