// Stands in for firebase-auth's PhoneMultiFactorInfo (not served by any registry), under the name
// auth/user uses.
package auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone second factor.
 */
public class BasicProviderInfo extends ProviderInfo {
    public final String phoneNumber;

    public BasicProviderInfo(String uid, String displayName, long enrollmentTimestamp, String phoneNumber) {
        super(uid, displayName, enrollmentTimestamp);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(phoneNumber);
    }

    public static final Parcelable.Creator<BasicProviderInfo> CREATOR = new Parcelable.Creator<BasicProviderInfo>() {
        @Override
        public BasicProviderInfo createFromParcel(Parcel parcel) {
            return new BasicProviderInfo(parcel.readString(), parcel.readString(), parcel.readLong(), parcel.readString());
        }

        @Override
        public BasicProviderInfo[] newArray(int size) {
            return new BasicProviderInfo[size];
        }
    };
}
