// Stands in for Firebase Auth's OAuthProvider (com.google.firebase.auth, not served by any
// registry): names an identity provider for a sign-in.
package com.google.firebase.auth;

/**
 * newBuilder("google.com").build().
 */
public class OAuthProvider {
    public final String providerId;

    private OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public String getProviderId() {
        return providerId;
    }

    public static class Builder {
        private final String providerId;

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
