// Stands in for Play Integrity's IntegrityTokenRequest (com.google.android.play.core.integrity).
package com.google.android.play.core.integrity;

/**
 * A token request carrying the caller's nonce.
 */
public class IntegrityTokenRequest {
    private final String nonce;

    private IntegrityTokenRequest(String nonce) {
        this.nonce = nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String nonce;

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(nonce);
        }
    }
}
