/*
 * Exposes a DefaultUser's multi-factor entries as a MultiFactor. It reads them from the user on
 * each getProviderDataList call, so later changes show through. A null user throws at
 * construction.
 */
package auth.user;

import com.google.android.gms.common.internal.Preconditions;

import java.util.List;

public final class UserProviderSupplier extends com.google.firebase.auth.MultiFactor {
    public final DefaultUser user;

    public UserProviderSupplier(DefaultUser user) {
        Preconditions.checkNotNull(user);
        this.user = user;
    }

    @Override
    public final List getProviderDataList() {
        return this.user.getAllProviderInfo();
    }
}
