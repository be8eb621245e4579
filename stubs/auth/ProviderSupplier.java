// Stands in for firebase-auth's MultiFactor (not served by any registry), under the name auth/user
// uses.
package auth;

import java.util.List;

/**
 * The second factors a user has enrolled.
 */
public abstract class ProviderSupplier {
    public abstract List getProviderDataList();
}
