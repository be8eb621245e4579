// Stands in for firebase-auth's internal enrolled-factor record (not served by any registry): the
// server's description of one second factor.
package com.google.android.gms.internal.firebase_auth_api;

/**
 * zzd() the enrollment id, zzc() the display name, zza() the enrollment time, zze() the phone
 * number of a phone factor, zzb() the TOTP data of a TOTP factor.
 */
public class zzags {
    public String enrollmentId;
    public String displayName;
    public long enrolledAt;
    public String phoneNumber;
    public zzahp totpInfo;

    public long zza() {
        return enrolledAt;
    }

    public zzahp zzb() {
        return totpInfo;
    }

    public String zzc() {
        return displayName;
    }

    public String zzd() {
        return enrollmentId;
    }

    public String zze() {
        return phoneNumber;
    }
}
