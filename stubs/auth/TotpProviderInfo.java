// Stands in for firebase-auth's TotpMultiFactorInfo (not served by any registry), under the name
// auth/user uses.
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.firebase_auth_api.zzahp;

/**
 * A TOTP second factor.
 */
public class TotpProviderInfo extends ProviderInfo {
    public final zzahp totpInfo;

    public TotpProviderInfo(String uid, String displayName, long enrollmentTimestamp, zzahp totpInfo) {
        super(uid, displayName, enrollmentTimestamp);
        this.totpInfo = totpInfo;
    }

    public static final Parcelable.Creator<TotpProviderInfo> CREATOR = new Parcelable.Creator<TotpProviderInfo>() {
        @Override
        public TotpProviderInfo createFromParcel(Parcel parcel) {
            return new TotpProviderInfo(parcel.readString(), parcel.readString(), parcel.readLong(), new zzahp());
        }

        @Override
        public TotpProviderInfo[] newArray(int size) {
            return new TotpProviderInfo[size];
        }
    };
}
