// Stands in for firebase-auth's MultiFactor (not served by any registry).
package com.google.firebase.auth;

import java.util.List;

/**
 * The second factors a user has enrolled.
 */
public abstract class MultiFactor {
    public abstract List getProviderDataList();
}
