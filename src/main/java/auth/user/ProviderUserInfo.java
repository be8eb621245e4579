/*
 * Holds one provider identity as seven final fields and moves it through a Parcel in the
 * SafeParcel format. writeToParcel tags each value with a numeric field id inside an object
 * header, and CREATOR reads those ids back in any order they arrive. Both sides must therefore
 * keep the same id for each field. The photo stays a string and is turned into a Uri only when
 * asked for.
 */
package auth.user;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * One identity of the user at a provider ("firebase" for the account itself, "password", ...),
 * parceled as fields 1 to 7.
 */
public class ProviderUserInfo extends AbstractSafeParcelable implements com.google.firebase.auth.UserInfo {
    public final String uid;
    public final String providerId;
    public final String displayName;
    public final String photoUrl;
    public final String email;
    public final String phoneNumber;
    public final boolean emailVerified;

    public ProviderUserInfo(String uid, String providerId, String displayName, String photoUrl, String email, String phoneNumber, boolean emailVerified) {
        this.uid = uid;
        this.providerId = providerId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        // A null photo string gives a null Uri; Uri.parse is never called with null.
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With false as the last argument, a null string is left out of the parcel, and the reader
        // then leaves that slot null.
        SafeParcelWriter.writeString(parcel, 1, uid, false);
        SafeParcelWriter.writeString(parcel, 2, providerId, false);
        SafeParcelWriter.writeString(parcel, 3, displayName, false);
        SafeParcelWriter.writeString(parcel, 4, photoUrl, false);
        SafeParcelWriter.writeString(parcel, 5, email, false);
        SafeParcelWriter.writeString(parcel, 6, phoneNumber, false);
        SafeParcelWriter.writeBoolean(parcel, 7, emailVerified);
        // This writes the object's total length back at the header opened at start, and
        // validateObjectHeader reads that length as the end position.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public static final Parcelable.Creator<ProviderUserInfo> CREATOR = new Parcelable.Creator<ProviderUserInfo>() {
        @Override
        public ProviderUserInfo createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Field id n goes to values[n - 1]: field 1, uid, goes to values[0], and field 6,
            // phoneNumber, to values[5]. A field missing from the parcel stays null, and a missing
            // field 7 leaves emailVerified false.
            String[] values = new String[6];
            boolean emailVerified = false;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                int id = SafeParcelReader.getFieldId(header);
                if (id >= 1 && id <= 6) {
                    values[id - 1] = SafeParcelReader.createString(parcel, header);
                } else if (id == 7) {
                    emailVerified = SafeParcelReader.readBoolean(parcel, header);
                } else {
                    // Unknown ids are skipped by the size in their own header, so a parcel
                    // carrying extra fields still reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Checks that reading stopped exactly at the end the header recorded, so a field that
            // overran the object is caught here.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ProviderUserInfo(values[0], values[1], values[2], values[3], values[4], values[5], emailVerified);
        }

        @Override
        public ProviderUserInfo[] newArray(int size) {
            return new ProviderUserInfo[size];
        }
    };
}
