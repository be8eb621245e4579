/*
 * Rebuilds a UserMetadata from a SafeParcel stream: it reads field headers until the end recorded
 * by the object header, keeps the two timestamps it knows and builds the object from them.
 */
package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads field 1 as the last sign-in time and field 2 as the creation time, the ids
 * UserMetadata.writeToParcel uses. Unknown ids are skipped.
 */
public final class UserMetadataCreator implements Parcelable.Creator<UserMetadata> {

    @Override
    public UserMetadata createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A timestamp that is absent from the parcel stays 0.
        long lastSignInTimestamp = 0;
        long creationTimestamp = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    lastSignInTimestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                case 2:
                    creationTimestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails the read if the last field did not end exactly where the header said the object
        // ends.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UserMetadata(lastSignInTimestamp, creationTimestamp);
    }

    @Override
    public UserMetadata[] newArray(int size) {
        return new UserMetadata[size];
    }
}
