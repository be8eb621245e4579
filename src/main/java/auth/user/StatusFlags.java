/*
 * Adds two boolean flags, both false by default, to auth.Settings.
 */
package auth.user;

public final class StatusFlags extends auth.Settings {
        public boolean enabled = false;
        public boolean verified = false;
}
