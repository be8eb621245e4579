/*
 * Holds a user's multi-factor entries split into two lists, phone entries in providers and TOTP
 * entries in totpInfos, and carries them through parcels. splitByType builds an instance from a
 * mixed list, and getCombinedList merges the two lists back into one. writeToParcel and
 * ProviderDataCreator store the lists as fields 1 and 2.
 */
package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.TotpMultiFactorInfo;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ProviderData extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    public final List providers;
    public final List totpInfos;

    /**
     * Null lists become empty ones, so getCombinedList and writeToParcel never see null. Lists
     * passed in are kept as given, not copied.
     */
    public ProviderData(List providers, List totpInfos){
        if(providers == null){
            this.providers =  new ArrayList();
        }else{
            this.providers =  providers;
        }
        if(totpInfos == null){
            this.totpInfos =  new ArrayList();
        }else{
            this.totpInfos =  totpInfos;
        }
    }

    /**
     * Entries of any other MultiFactorInfo type are dropped. Null or empty input returns null, while
     * a list with only other types gives an instance with two empty lists.
     */
    public static ProviderData splitByType(List list){
        if(list != null && !list.isEmpty()){
            List providers = new ArrayList();
            List totpInfos = new ArrayList();
            // Each element is cast to MultiFactorInfo. A null element matches neither instanceof
            // test and is dropped.
            for(com.google.firebase.auth.MultiFactorInfo data: (List<com.google.firebase.auth.MultiFactorInfo>) list){
                if(data instanceof PhoneMultiFactorInfo){
                    providers.add((PhoneMultiFactorInfo) data);
                }else if(data instanceof TotpMultiFactorInfo){
                    totpInfos.add((TotpMultiFactorInfo) data);
                }
            }
            return new ProviderData(providers, totpInfos);
        }else{
            return null;
        }
    }


    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, this.providers, false);
        SafeParcelWriter.writeTypedList(parcel, 2, this.totpInfos, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public final List getCombinedList(){
        // Example: splitting [totpA, phoneB] and merging back gives [phoneB, totpA], because phone
        // entries are added first. Each call returns a new list.
        List result = new ArrayList();
        for(PhoneMultiFactorInfo provider: (List<PhoneMultiFactorInfo>) this.providers){
            result.add(provider);
        }
        for(TotpMultiFactorInfo totpInfo: (List<TotpMultiFactorInfo>) this.totpInfos){
            result.add(totpInfo);
        }
        return result;
    }

    public static final Parcelable.Creator<ProviderData> CREATOR = new ProviderDataCreator();


}
