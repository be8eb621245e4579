// Stands in for firebase-auth's internal token response (com.google.android.gms.internal.firebase_auth_api,
// not served by any registry): the ID token and the refresh token of a signed-in user.
package com.google.android.gms.internal.firebase_auth_api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * zzc() is the ID token, zzf() the refresh token.
 */
public class zzagl implements Parcelable {
    public final String idToken;
    public final String refreshToken;

    public zzagl(String idToken, String refreshToken) {
        this.idToken = idToken;
        this.refreshToken = refreshToken;
    }

    public String zzc() {
        return idToken;
    }

    public String zzf() {
        return refreshToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(idToken);
        parcel.writeString(refreshToken);
    }

    public static final Parcelable.Creator<zzagl> CREATOR = new Parcelable.Creator<zzagl>() {
        @Override
        public zzagl createFromParcel(Parcel parcel) {
            return new zzagl(parcel.readString(), parcel.readString());
        }

        @Override
        public zzagl[] newArray(int size) {
            return new zzagl[size];
        }
    };
}
