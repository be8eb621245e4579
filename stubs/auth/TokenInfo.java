// Stands in for firebase-auth's internal per-user token record (not served by any registry), under
// the name auth/user uses. It carries nothing here.
package auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels as an empty object.
 */
public class TokenInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator<TokenInfo> CREATOR = new Parcelable.Creator<TokenInfo>() {
        @Override
        public TokenInfo createFromParcel(Parcel parcel) {
            return new TokenInfo();
        }

        @Override
        public TokenInfo[] newArray(int size) {
            return new TokenInfo[size];
        }
    };
}
