/*
 * Converts JSON text and org.json trees into plain Java maps and lists, and extracts the claims
 * from an ID token. parseIdToken decodes one part of the token and hands the text to
 * parseJsonObject, which builds a JSONObject and converts it through toMap. toMap and toList call
 * each other to convert nested objects and arrays at any depth.
 */
package auth.user;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzx;
import com.google.android.gms.internal.firebase_auth_api.zzzh;

import com.google.android.gms.common.util.Base64Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.android.gms.common.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {

    public static final Logger logger = new Logger("JSONParser");

    public static List toList(JSONArray jsonArray) throws JSONException {
        List<Object> objectList = new ArrayList<>();
        for(int i=0; i<jsonArray.length(); i++){
            // Only nested JSONArray and JSONObject values are converted. Strings, numbers,
            // booleans and JSONObject.NULL are added unchanged.
            Object value = jsonArray.get(i);
            if(value instanceof JSONArray){
                value = toList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            objectList.add(value);
        }
        return objectList;
    }

    public static Map parseIdToken(String idToken) {
        // A null or empty token throws from checkNotEmpty rather than returning an empty map.
        Preconditions.checkNotEmpty(idToken);
        List parts = zzx.zza('.').zza(idToken);
        // Fewer than two parts means there is no element 1 to decode, so an empty map is returned
        // after logging.
        if (parts.size() < 2) {
            logger.v("Invalid idToken");
            return new HashMap();
        } else {
            String base64Encoded = (String)parts.get(1);

             try {
                 // Element 1 is decoded as URL-safe base64 without padding and read as UTF-8 JSON.
                 // Malformed JSON throws zzzh from parseJsonObject, and this method does not catch
                 // it.
                 Map map = parseJsonObject(new String(Base64Utils.decodeUrlSafeNoPadding(base64Encoded),"UTF-8"));
                 if(map == null){
                     return new HashMap();
                 }else{
                     return map;
                 }
             } catch (UnsupportedEncodingException ex) {
                 logger.e("Unable to decode token", ex);
             }
        }
        return new HashMap();
    }

    public static Map toMap(JSONObject jsonObject) throws JSONException {
        // Returns an androidx ArrayMap rather than a HashMap, and values are converted as in
        // toList.
        Map<Object, Object> objectMap = new ArrayMap();
        Iterator<String> keys = jsonObject.keys();
        while(keys.hasNext()){
            String key = keys.next();
            Object value = jsonObject.get(key);
            if(value instanceof JSONArray){
                value = toList((JSONArray) value);
            }else if(value instanceof JSONObject){
                value = toMap((JSONObject) value);
            }
            objectMap.put(key, value);
        }
        return objectMap;
    }

    public static Map parseJsonObject(String json) {
        // Null or empty text returns null, which parseIdToken turns into an empty map.
        if(TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return (jsonObject != JSONObject.NULL ? toMap(jsonObject) : null);
            } catch (Exception e) {
                // Every parse or conversion failure, JSONException included, is rethrown wrapped
                // in zzzh.
                throw new zzzh(e);
            }
        }
    }
}
