// Stands in for Firebase Auth's FirebaseUser (com.google.firebase.auth, not served by any registry):
// the signed-in user. The Auth stand-in's users are auth.user.DefaultUser.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.internal.firebase_auth_api.zzagl;
import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * The token, reload and verification calls go to FirebaseAuth.
 */
public abstract class FirebaseUser extends AbstractSafeParcelable implements UserInfo {
    public abstract boolean isEmailVerified();

    public abstract String getEmail();

    public abstract String getDisplayName();

    public abstract FirebaseUserMetadata getMetadata();

    public abstract MultiFactor getMultiFactor();

    public abstract Uri getPhotoUrl();

    public abstract List getProviders();

    public abstract String getTenantId();

    public abstract String getUid();

    public abstract String getPhoneNumber();

    public abstract boolean isAnonymous();

    public abstract FirebaseUser setProviderData(List list);

    public abstract FirebaseApp getAppInfo();

    public abstract void setResponse(zzagl response);

    public abstract FirebaseUser markNotAnonymous();

    public abstract void setEnrollments(List list);

    public abstract zzagl getResponse();

    public abstract String getRefreshToken();

    public abstract List getEnrollments();

    public abstract void setMultiFactor(List list);

    public abstract List getProviderIds();

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Goes to the default FirebaseAuth whatever app the user belongs to, where the library
        // uses the auth instance of the user's own app.
        return FirebaseAuth.getInstance().getAccessToken(this, forceRefresh);
    }

    public Task<Void> reload() {
        return FirebaseAuth.getInstance().reload(this);
    }

    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.getInstance().sendEmailVerification(this);
    }
}
