package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import auth.Enrollment;
import auth.TokenInfo;

import com.google.android.gms.internal.firebase_auth_api.zzagl;

import java.util.ArrayList;

import parcel.ParcelReader;

/**
 * Reads the format written by DefaultUser.writeToParcel. Fields may come in any order, and unknown
 * ids are skipped, so parcels with extra fields still load.
 */
public final class DefaultUserCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the offset just past this object; headers are read until the position reaches it.
        int end = ParcelReader.validateObjectHeader(parcel);
        zzagl response = null;
        ProviderUserInfo provider = null;
        String uid = null;
        String className = null;
        ArrayList providerData = null;
        ArrayList providerIds = null;
        String version = null;
        // Stays null when field 8 is absent, which makes isAnonymous work the value out again.
        Boolean anonymousFlag = null;
        UserMetadata metadata = null;
        // Absent fields keep these defaults: null for objects, false for newUser.
        boolean newUser = false;
        TokenInfo tokenInfo = null;
        ProviderData multiFactor = null;
        ArrayList enrollments = null;

        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    response = (zzagl) ParcelReader.createParcelable(parcel, header, zzagl.CREATOR);
                    break;
                case 2:
                    provider = (ProviderUserInfo) ParcelReader.createParcelable(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 3:
                    uid = ParcelReader.createString(parcel, header);
                    break;
                case 4:
                    className = ParcelReader.createString(parcel, header);
                    break;
                case 5:
                    providerData = ParcelReader.createTypedList(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 6:
                    providerIds = ParcelReader.createStringList(parcel, header);
                    break;
                case 7:
                    version = ParcelReader.createString(parcel, header);
                    break;
                case 8:
                    anonymousFlag = ParcelReader.readBooleanObject(parcel, header);
                    break;
                case 9:
                    metadata = (UserMetadata) ParcelReader.createParcelable(parcel, header, UserMetadata.CREATOR);
                    break;
                case 10:
                    newUser = ParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    tokenInfo = (TokenInfo) ParcelReader.createParcelable(parcel, header, TokenInfo.CREATOR);
                    break;
                case 12:
                    multiFactor = (ProviderData) ParcelReader.createParcelable(parcel, header, ProviderData.CREATOR);
                    break;
                case 13:
                    enrollments = ParcelReader.createTypedList(parcel, header, Enrollment.CREATOR);
                    break;
                default:
                    // Moves past the unknown field's payload so the next header lines up.
                    ParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Checks that reading stopped exactly at end.
        ParcelReader.ensureAtEnd(parcel, end);
        // The constructor stores values as they are, so provider comes only from field 2 and is
        // not chosen again from providerData.
        return new DefaultUser(response, provider, uid, className, providerData, providerIds, version, anonymousFlag, metadata, newUser, tokenInfo, multiFactor, enrollments);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DefaultUser[size];
    }
}
