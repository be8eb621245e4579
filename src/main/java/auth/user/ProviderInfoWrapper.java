/*
 * Pairs a non-empty enrollment id, stored in the inherited enrollmentId field, with a non-null
 * MultiFactorInfo. If either check fails, construction throws.
 */
package auth.user;

import com.google.android.gms.common.internal.Preconditions;

public final class ProviderInfoWrapper extends auth.EnrollmentHolder {
    public final com.google.firebase.auth.MultiFactorInfo providerInfo;

    public  ProviderInfoWrapper(String enrollmentId, com.google.firebase.auth.MultiFactorInfo providerInfo) {
        this.enrollmentId = Preconditions.checkNotEmpty(enrollmentId);
        this.providerInfo = Preconditions.checkNotNull(providerInfo);
    }
}
