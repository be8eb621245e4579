/*
 * Rebuilds a DefaultUser from a parcel written by DefaultUser.writeToParcel. createFromParcel
 * reads tagged fields up to the object's end position and stores each one, by its id, in a local
 * variable. It then passes all thirteen to DefaultUser's field-by-field constructor. Fields not
 * present keep their defaults of null or false, and that constructor does no checks, so such a
 * user can come back with a null provider or null lists.
 */
package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import auth.Enrollment;
import auth.TokenInfo;

import com.google.android.gms.internal.firebase_auth_api.zzagl;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DefaultUserCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the end position of this object's data, and the loop below
        // stops there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        zzagl response = null;
        ProviderUserInfo provider = null;
        String uid = null;
        String className = null;
        ArrayList providerData = null;
        ArrayList providerIds = null;
        String version = null;
        Boolean anonymousFlag = null;
        UserMetadata metadata = null;
        boolean newUser = false;
        TokenInfo tokenInfo = null;
        ProviderData multiFactor = null;
        ArrayList enrollments = null;

        // Fields are matched by id, not by position, so their order in the parcel does not matter.
        // A repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    response = SafeParcelReader.createParcelable(parcel, header, zzagl.CREATOR);
                    break;
                case 2:
                    provider = SafeParcelReader.createParcelable(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 3:
                    uid = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    className = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    providerData = SafeParcelReader.createTypedList(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 6:
                    providerIds = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 7:
                    version = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    // May stay null, in which case isAnonymous computes the flag on first use.
                    anonymousFlag = SafeParcelReader.readBooleanObject(parcel, header);
                    break;
                case 9:
                    metadata = SafeParcelReader.createParcelable(parcel, header, UserMetadata.CREATOR);
                    break;
                case 10:
                    newUser = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    tokenInfo = SafeParcelReader.createParcelable(parcel, header, TokenInfo.CREATOR);
                    break;
                case 12:
                    multiFactor = SafeParcelReader.createParcelable(parcel, header, ProviderData.CREATOR);
                    break;
                case 13:
                    enrollments = SafeParcelReader.createTypedList(parcel, header, Enrollment.CREATOR);
                    break;
                // Unknown ids are skipped by their recorded size, so parcels carrying extra fields
                // still read.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Throws if reading stopped anywhere other than the recorded end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new DefaultUser(response, provider, uid, className, providerData, providerIds, version, anonymousFlag, metadata, newUser, tokenInfo, multiFactor, enrollments);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
        return new DefaultUser[size];
    }
}
