// Stands in for Firebase Auth's GetTokenResult (com.google.firebase.auth, not served by any
// registry): an ID token and its claims.
package com.google.firebase.auth;

import java.util.Map;

/**
 * The sign-in provider is the "sign_in_provider" entry of the "firebase" claim.
 */
public class GetTokenResult {
    public final String token;
    public final Map<String, Object> claims;

    public GetTokenResult(String token, Map<String, Object> claims) {
        this.token = token;
        this.claims = claims;
    }

    public String getToken() {
        return token;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }

    public String getSignInProvider() {
        Map firebase = (Map) claims.get("firebase");
        return firebase == null ? null : (String) firebase.get("sign_in_provider");
    }
}
