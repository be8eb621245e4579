// Stands in for firebase-auth's UserInfo (not served by any registry), under the name auth/user uses.
package auth;

/**
 * One identity of a user at a provider ("firebase", "password", ...).
 */
public interface UserProfile {
    String getProviderId();
}
