// Stands in for firebase-auth's TotpMultiFactorInfo (not served by any registry).
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.firebase_auth_api.zzahp;

/**
 * A TOTP second factor.
 */
public class TotpMultiFactorInfo extends MultiFactorInfo {
    public final zzahp totpInfo;

    public TotpMultiFactorInfo(String uid, String displayName, long enrollmentTimestamp, zzahp totpInfo) {
        super(uid, displayName, enrollmentTimestamp);
        this.totpInfo = totpInfo;
    }

    public static final Parcelable.Creator<TotpMultiFactorInfo> CREATOR = new Parcelable.Creator<TotpMultiFactorInfo>() {
        @Override
        public TotpMultiFactorInfo createFromParcel(Parcel parcel) {
            // Makes a fresh zzahp instead of reading one, unlike the real class, which parcels it.
            return new TotpMultiFactorInfo(parcel.readString(), parcel.readString(), parcel.readLong(), new zzahp());
        }

        @Override
        public TotpMultiFactorInfo[] newArray(int size) {
            return new TotpMultiFactorInfo[size];
        }
    };
}
