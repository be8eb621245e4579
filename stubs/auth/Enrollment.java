// Stands in for firebase-auth's internal enrollment record (not served by any registry), under the
// name auth/user uses. It carries nothing here.
package auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels as an empty object.
 */
public class Enrollment implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator<Enrollment> CREATOR = new Parcelable.Creator<Enrollment>() {
        @Override
        public Enrollment createFromParcel(Parcel parcel) {
            return new Enrollment();
        }

        @Override
        public Enrollment[] newArray(int size) {
            return new Enrollment[size];
        }
    };
}
