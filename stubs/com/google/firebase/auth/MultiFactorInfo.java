// Stands in for firebase-auth's MultiFactorInfo (not served by any registry).
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One enrolled second factor: its id, display name and enrollment time.
 */
public abstract class MultiFactorInfo implements Parcelable {
    public final String uid;
    public final String displayName;
    public final long enrollmentTimestamp;

    public MultiFactorInfo(String uid, String displayName, long enrollmentTimestamp) {
        this.uid = uid;
        this.displayName = displayName;
        this.enrollmentTimestamp = enrollmentTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(uid);
        parcel.writeString(displayName);
        parcel.writeLong(enrollmentTimestamp);
    }
}
