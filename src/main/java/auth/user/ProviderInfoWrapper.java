package auth.user;

import com.google.android.gms.common.internal.Preconditions;

public final class ProviderInfoWrapper extends auth.EnrollmentHolder {
    public final auth.ProviderInfo providerInfo;

    /**
     * enrollmentId must be non-empty and providerInfo non-null, otherwise construction throws.
     */
    public  ProviderInfoWrapper(String enrollmentId, auth.ProviderInfo providerInfo) {
        this.enrollmentId = Preconditions.checkNotEmpty(enrollmentId);
        this.providerInfo = (auth.ProviderInfo)Preconditions.checkNotNull(providerInfo);
    }
}
