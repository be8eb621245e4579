// Stands in for Play Integrity's IntegrityServiceException (com.google.android.play.core.integrity).
package com.google.android.play.core.integrity;

/**
 * A refused token request with its error code (-1: the API is not available).
 */
public class IntegrityServiceException extends Exception {
    private final int errorCode;

    public IntegrityServiceException(int errorCode, String message) {
        super("Integrity API error (" + errorCode + "): " + message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
