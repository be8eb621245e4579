// Stands in for firebase-auth's internal TOTP factor data (not served by any registry).
package com.google.android.gms.internal.firebase_auth_api;

/**
 * The TOTP part of an enrolled factor.
 */
public class zzahp {
}
