// Stands in for a firebase-auth settings holder (not served by any registry), under the name
// auth/user uses.
package auth;

/**
 * Base of the user's status flags.
 */
public abstract class Settings {
}
