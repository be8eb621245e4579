// Stands in for Play Integrity's IntegrityTokenResponse (com.google.android.play.core.integrity).
package com.google.android.play.core.integrity;

/**
 * The token Google Play signed; the stand-in never gives one.
 */
public abstract class IntegrityTokenResponse {
    public abstract String token();
}
