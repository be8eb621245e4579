/*
 * Stores a user's last sign-in and creation timestamps and moves them to and from JSON and
 * parcels. fromJson and toJson use the keys lastSignInTimestamp and creationTimestamp.
 * writeToParcel writes last sign-in as field 1 and creation as field 2.
 */
package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class UserMetadata implements com.google.firebase.auth.FirebaseUserMetadata {

    /**
     * Last sign-in comes before creation in the argument order, so swapping the arguments swaps
     * the two getters' results.
     */
    public UserMetadata(long lastSignInTimestamp, long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }
    public long lastSignInTimestamp ;
    public long creationTimestamp;

    public static UserMetadata fromJson(JSONObject json) {
        if(json == null) {
            return null;
        } else {
            try {
                // Both keys are required. If either is missing or not a number, getLong throws and
                // null is returned instead of a partial object.
                long lastSignInTimestamp = json.getLong("lastSignInTimestamp");
                long creationTimestamp = json.getLong("creationTimestamp");
                return new UserMetadata(lastSignInTimestamp, creationTimestamp);
            } catch (JSONException e) {
                return null;
            }
        }
    }


    @Override
    public final int describeContents(){
        return 0;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        // A failing put is ignored, so the returned object may lack a key.
        try {
            json.put("lastSignInTimestamp", this.lastSignInTimestamp);
            json.put("creationTimestamp", this.creationTimestamp);
        } catch (JSONException e) {
        }

        return json;
    }

    @Override
    public final long getCreationTimestamp(){
        return  this.creationTimestamp;
    }

    public final long getLastSignInTimestamp(){
        return  this.lastSignInTimestamp;
    }


    public static final Parcelable.Creator<UserMetadata> CREATOR = new UserMetadataCreator();

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 1, this.getLastSignInTimestamp());
        SafeParcelWriter.writeLong(parcel, 2, this.getCreationTimestamp());
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
