/*
 * Represents a signed-in user as a Firebase user. It is built either from an app and its provider
 * list, or field by field by DefaultUserCreator when read from a parcel. setProviderData fills
 * providerData and providerIds and picks the primary provider, which the profile getters such as
 * getUid, getEmail and getDisplayName delegate to, so it must run before those getters.
 * Token-derived answers (tenant id, anonymity, refresh token) come from the response set through
 * setResponse. writeToParcel and DefaultUserCreator share field ids 1 to 13, so a change on one
 * side needs the matching change on the other.
 */
package auth.user;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzagl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class DefaultUser extends com.google.firebase.auth.FirebaseUser {
    public zzagl response;
    public ProviderUserInfo provider;
    public String uid;
    public String className;
    public List providerData;
    public List providerIds;
    public String version;
    /**
     * Cache for isAnonymous: null means not yet computed, and markNotAnonymous sets it to false.
     */
    public Boolean anonymousFlag;
    public UserMetadata metadata;
    public boolean newUser;
    public auth.TokenInfo tokenInfo;
    public ProviderData multiFactor;
    public List enrollments;

    /**
     * uid holds the app name, which getAppInfo later resolves through FirebaseApp.getInstance. A
     * null app throws. The provider list must not be null, and must not be empty unless it holds a
     * "firebase" entry.
     */
    public  DefaultUser(FirebaseApp app, List providers) {
        Preconditions.checkNotNull(app);
        this.uid = app.getName();
        this.className = "com.google.firebase.auth.internal.DefaultFirebaseUser";
        this.version = "2";
        this.setProviderData(providers);
    }


    /**
     * Assigns every field as given, with no checks. DefaultUserCreator calls it, so fields absent
     * from the parcel arrive as null, or false for newUser.
     */
    public  DefaultUser(zzagl response, ProviderUserInfo provider, String uid, String className, List providerData, List providerIds, String version, Boolean anonymousFlag, UserMetadata metadata, boolean newUser, auth.TokenInfo tokenInfo, ProviderData multiFactor, List enrollments) {
        this.response = response;
        this.provider = provider;
        this.uid = uid;
        this.className = className;
        this.providerData = providerData;
        this.providerIds = providerIds;
        this.version = version;
        this.anonymousFlag = anonymousFlag;
        this.metadata = metadata;
        this.newUser = newUser;
        this.tokenInfo = tokenInfo;
        this.multiFactor = multiFactor;
        this.enrollments = enrollments;
    }


    public final void setMetadata(UserMetadata metadata) {
        this.metadata = metadata;
    }

    public final void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }


    public final auth.TokenInfo getTokenInfo() {
        return this.tokenInfo;
    }

    /**
     * Phone entries come before TOTP entries. With no multi-factor data set, a fresh empty list is
     * returned.
     */
    public final List getAllProviderInfo() {
        ProviderData multiFactor = this.multiFactor;
        return (multiFactor != null?multiFactor.getCombinedList():new ArrayList());
    }

    public final List getProviderData() {
        return this.providerData;
    }


    @Override
    public String getProviderId() {
        return this.provider.getProviderId();
    }

    public final boolean isNewUser() {
        return this.newUser;
    }

    @Override
    public boolean isEmailVerified() {
        return this.provider.isEmailVerified();
    }

    @Override
    public String getEmail() {
        return this.provider.getEmail();
    }

    @Override
    public String getDisplayName() {
        return this.provider.getDisplayName();
    }

    @Override
    public com.google.firebase.auth.FirebaseUserMetadata getMetadata() {
        return this.metadata;
    }

    @Override
    public com.google.firebase.auth.MultiFactor getMultiFactor() {
        // Each call wraps this user in a new UserProviderSupplier, which calls getAllProviderInfo
        // on demand, so later setMultiFactor calls show through.
        return new UserProviderSupplier(this);
    }

    @Override
    public Uri getPhotoUrl() {
        return this.provider.getPhotoUrl();
    }



    @Override
    public List getProviders() {
        return this.providerData;
    }

    @Override
    public String getTenantId() {
        if (this.response != null && this.response.zzc() != null) {
            // Reads the "firebase" claim map of the parsed token and returns its "tenant" entry. A
            // token without that claim gives null.
            Map claims = (Map)TokenParser.parse(this.response.zzc()).getClaims().get("firebase");
            return claims == null ? null : (String)claims.get("tenant");
        } else {
            return null;
        }
    }

    @Override
    public final String getUid() {
        // Uses the primary provider's uid, not the uid field, which holds the app name.
        return this.provider.getUid();
    }




    @Override
    public String getPhoneNumber() {
        return this.provider.getPhoneNumber();
    }

    // Cached result; recomputed while unset or still true.
    @Override
    public boolean isAnonymous() {
        // Example: one provider with a sign-in provider other than "custom" gives true, while two
        // providers, or one provider signed in with "custom", give false. A missing response or
        // token counts as an empty sign-in provider, and an empty provider list (size 0) also
        // gives true.
        if(this.anonymousFlag == null || this.anonymousFlag.booleanValue()){
            String signInProvider;
            String value;
            if(this.response != null){
                com.google.firebase.auth.GetTokenResult tokenResult = TokenParser.parse(this.response.zzc());
                if(tokenResult != null){
                    value =tokenResult.getSignInProvider();
                }else{
                    value = "";
                }
                signInProvider = value;
            }else{
                signInProvider = "";
            }
            this.anonymousFlag = Boolean.valueOf(this.getProviders().size() <= 1 && (signInProvider == null || !signInProvider.equals("custom")));

        }
        return this.anonymousFlag.booleanValue();
    }


    /**
     * Synchronized, so two calls on the same user do not interleave their rebuilds of the lists
     * and the provider.
     */
    @Override
    public final synchronized com.google.firebase.auth.FirebaseUser setProviderData(List list) {
        Preconditions.checkNotNull(list);
        // Each call replaces both lists with fresh ones sized to the input, so earlier entries are
        // discarded rather than merged.
        List<ProviderUserInfo> providerList = new ArrayList(list.size());
        this.providerData = providerList;
        this.providerIds = new ArrayList(list.size());

        for(int i=0 ;i<list.size(); i++) {
            com.google.firebase.auth.UserInfo userProfile = (com.google.firebase.auth.UserInfo)list.get(i);
            // Example: [google.com, firebase] makes the firebase entry the provider, gives
            // providerIds [google.com] and keeps both entries in providerData.
            if(userProfile.getProviderId().equals("firebase")){
                this.provider = (ProviderUserInfo)userProfile;
            }else{
                this.providerIds.add(userProfile.getProviderId());
            }

            // Every entry, the firebase one included, is cast to ProviderUserInfo, so a UserInfo
            // of another class throws ClassCastException.
            this.providerData.add((ProviderUserInfo)userProfile);
        }

        // With no firebase entry, the first entry becomes the primary provider.
        if(this.provider == null){
            this.provider = (ProviderUserInfo)this.providerData.get(0);
        }


        return this;
    }

    @Override
    public final FirebaseApp getAppInfo() {
        return FirebaseApp.getInstance(this.uid);
    }

    @Override
    public final void setResponse(zzagl response) {
        // Rejects null, so once set, the response cannot be cleared through this method.
        this.response = Preconditions.checkNotNull(response);
    }

    @Override
    public final com.google.firebase.auth.FirebaseUser markNotAnonymous() {
        // Because isAnonymous recomputes only when the flag is null or true, this false result
        // sticks until the field is reassigned.
        this.anonymousFlag = Boolean.FALSE;
        return this;
    }

    @Override
    public final void setEnrollments(List list){
        if(list == null){
            // Null becomes an empty list, so after this call getEnrollments and parcel field 13
            // never see null.
            this.enrollments =  new ArrayList();
        }else{
           this.enrollments =  list;
        }
    }
    @Override
    public final zzagl getResponse() {
        return this.response;
    }

    @Override
    public final String getRefreshToken() {
        return this.response.zzf();
    }

    @Override
    public final List getEnrollments(){
        return this.enrollments;
    }

    @Override
    public final void setMultiFactor(List list){
        // Null or empty input leaves multiFactor null, which getAllProviderInfo treats as no
        // entries.
        this.multiFactor = ProviderData.splitByType(list);
    }

    /**
     * Returns this so calls can be chained.
     */
    public final DefaultUser setVersion(String version) {
        this.version = version;
        return this;
    }

    @Override
    public final List getProviderIds() {
        return this.providerIds;
    }


    public final void setTokenInfo(auth.TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }


    public static final Parcelable.Creator<DefaultUser> CREATOR = new DefaultUserCreator();



    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field 8 goes through isAnonymous(), which computes and caches the flag if it is still
        // unset, so writing a parcel can change anonymousFlag.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, this.getResponse(), flags, false);
        SafeParcelWriter.writeParcelable(parcel, 2, this.provider, flags, false);
        SafeParcelWriter.writeString(parcel, 3, this.uid, false);
        SafeParcelWriter.writeString(parcel, 4, this.className, false);
        SafeParcelWriter.writeTypedList(parcel, 5, this.providerData, false);
        SafeParcelWriter.writeStringList(parcel, 6, this.getProviderIds(), false);
        SafeParcelWriter.writeString(parcel, 7, this.version, false);
        SafeParcelWriter.writeBooleanObject(parcel, 8, this.isAnonymous(), false);
        SafeParcelWriter.writeParcelable(parcel, 9, this.getMetadata(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 10, this.newUser);
        SafeParcelWriter.writeParcelable(parcel, 11, this.tokenInfo, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 12, this.multiFactor, flags, false);
        SafeParcelWriter.writeTypedList(parcel, 13, this.getEnrollments(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }



}
