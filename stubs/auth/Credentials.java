// Stands in for a firebase-auth client credential (not served by any registry), under the name
// auth/user uses.
package auth;

/**
 * An OAuth client id.
 */
public abstract class Credentials {
    public String clientId;
}
