package auth.user;

import android.text.TextUtils;

import auth.BasicProviderInfo;
import auth.TotpProviderInfo;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzags;
import com.google.android.gms.internal.firebase_auth_api.zzahp;

import java.util.ArrayList;
import java.util.List;

public abstract class ProviderInfoUtils {

    /**
     * A non-empty zze() gives a BasicProviderInfo. Otherwise a non-null zzb() gives a
     * TotpProviderInfo. Null input or neither case gives null.
     */
    public static auth.ProviderInfo createProviderInfo(zzags info) {
        if(info == null){
            return null;
        }else{
            if(!TextUtils.isEmpty(info.zze())){
                return new BasicProviderInfo(info.zzd(), info.zzc(), info.zza(), Preconditions.checkNotEmpty(info.zze()));
            }else {
                if(info.zzb() != null){
                   return new TotpProviderInfo(info.zzd(), info.zzc(), info.zza(), (zzahp) Preconditions.checkNotNull(info.zzb(), "totpInfo cannot be null."));
                }
            }
        }
        return null;
    }

    /**
     * Always returns a new list. Entries that map to null are dropped, so the result can be
     * shorter than the input.
     */
    public static List toProviderInfoList(List infoList) {
        if(infoList == null || infoList.isEmpty()){
            return new ArrayList<>();
        }else{
            List<auth.ProviderInfo> result = new ArrayList<>();
            for(zzags info : (List<zzags>) infoList){
                auth.ProviderInfo providerInfo  = createProviderInfo(info);
                if(providerInfo != null){
                    result.add(providerInfo);
                }
            }
            return result;
        }
    }


}
