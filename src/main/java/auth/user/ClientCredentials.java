/*
 * Holds a client id and a secret for auth.Credentials, and construction throws when either one is
 * null or empty.
 */
package auth.user;

import com.google.android.gms.common.internal.Preconditions;

public final class ClientCredentials extends auth.Credentials {
    public final String secret;

    public  ClientCredentials(String clientId, String secret) {
        this.clientId = Preconditions.checkNotEmpty(clientId);
        this.secret = Preconditions.checkNotEmpty(secret);
    }
}
