package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

/**
 * What the device can do: tablets and watches get other layouts, watches get no store, and a
 * low-memory device runs without the app's animations (checked once).
 */
public class DeviceChecker {

    public boolean isWear(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    public boolean isTabletOrWear(Context context) {
        return AppUtils.isTablet(context) || isWear(context);
    }

    public boolean isDeviceSupported(Context context) {
        return context != null && !isWear(context);
    }

    public void check(Context context) {
        if (!AppPreferences.isCheckDeviceRam(context)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.isLowRamDevice()) {
                AppPreferences.setAppAnimationsState(context, false);
            }
            AppPreferences.setCheckDeviceRam(context);
        }
    }
}
