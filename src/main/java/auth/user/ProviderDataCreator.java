/*
 * Rebuilds a ProviderData from a parcel by reading its tagged fields up to the object's end, then
 * passing the two lists to ProviderData's constructor.
 */
package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.TotpMultiFactorInfo;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads field 1 as PhoneMultiFactorInfo entries and field 2 as TotpMultiFactorInfo entries, the same ids
 * ProviderData.writeToParcel uses. A missing field stays null, and ProviderData swaps null for an
 * empty list.
 */
public final class ProviderDataCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList providers = null;
        ArrayList totpInfos = null;

        // Fields are matched by id, so their order does not matter. Unknown ids are skipped by
        // size, so extra fields do not break reading, and a repeated id overwrites the earlier
        // list.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)){
                case 1:
                    providers = SafeParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR);
                    break;
                case 2:
                    totpInfos = SafeParcelReader.createTypedList(parcel, header, TotpMultiFactorInfo.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }

        }

        // Throws if reading did not stop exactly at the end position from validateObjectHeader.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ProviderData(providers, totpInfos);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ProviderData[size];
    }
}
