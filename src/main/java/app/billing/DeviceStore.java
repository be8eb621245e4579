package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The id of the device that the signed-in user's purchases were registered from; empty until set.
 */
public class DeviceStore {

    public final SharedPreferences preferences;

    public DeviceStore(Context context) {
        preferences = context.getSharedPreferences("device_store", Context.MODE_PRIVATE);
    }

    public String getDeviceId() {
        return preferences.getString("device_id", "");
    }

    public void setDeviceId(String deviceId) {
        preferences.edit().putString("device_id", deviceId).apply();
    }
}
