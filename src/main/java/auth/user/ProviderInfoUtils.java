/*
 * Converts zzags records into Firebase MultiFactorInfo objects, phone or TOTP, either one at a
 * time through createProviderInfo or as a whole list through toProviderInfoList.
 */
package auth.user;

import android.text.TextUtils;

import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.TotpMultiFactorInfo;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzags;
import com.google.android.gms.internal.firebase_auth_api.zzahp;

import java.util.ArrayList;
import java.util.List;

public abstract class ProviderInfoUtils {

    /**
     * A non-empty zze() gives a PhoneMultiFactorInfo. Otherwise a non-null zzb() gives a
     * TotpMultiFactorInfo. Null input or neither case gives null.
     */
    public static com.google.firebase.auth.MultiFactorInfo createProviderInfo(zzags info) {
        if(info == null){
            return null;
        }else{
            if(!TextUtils.isEmpty(info.zze())){
                return new PhoneMultiFactorInfo(info.zzd(), info.zzc(), info.zza(), Preconditions.checkNotEmpty(info.zze()));
            }else {
                if(info.zzb() != null){
                   return new TotpMultiFactorInfo(info.zzd(), info.zzc(), info.zza(), Preconditions.checkNotNull(info.zzb(), "totpInfo cannot be null."));
                }
            }
        }
        return null;
    }

    public static List toProviderInfoList(List infoList) {
        // Null or empty input gives a new empty list rather than null.
        if(infoList == null || infoList.isEmpty()){
            return new ArrayList<>();
        }else{
            List<com.google.firebase.auth.MultiFactorInfo> result = new ArrayList<>();
            // Order is kept, and entries that createProviderInfo maps to null, including null
            // entries, are left out. Example: [phone record, null, record with neither] gives a
            // one-element list.
            for(zzags info : (List<zzags>) infoList){
                com.google.firebase.auth.MultiFactorInfo providerInfo  = createProviderInfo(info);
                if(providerInfo != null){
                    result.add(providerInfo);
                }
            }
            return result;
        }
    }


}
