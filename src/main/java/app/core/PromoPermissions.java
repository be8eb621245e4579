package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

/**
 * When the dashboard's prompts may show: the exit prompt at most once a day, the premium prompt
 * at most once a week (each answer "due" counts as shown), and a pending notice until it is shown.
 */
public class PromoPermissions {

    public boolean isExitPromptDue(Context context) {
        return isDue(context, "exit_prompt_day", 1);
    }

    public boolean isPremiumPromptDue(Context context) {
        return isDue(context, "premium_prompt_day", 7);
    }

    public boolean isDue(Context context, String key, int days) {
        int today = AppUtils.getCurrentDay();
        if (today - AppPreferences.getInt(context, key, today - days) >= days) {
            AppPreferences.setInt(context, key, today);
            return true;
        }
        return false;
    }

    /** The notice type waiting to be shown (2, 4, 5), or -1. */
    public int getPendingNoticeType(Context context) {
        return AppPreferences.getInt(context, "pending_notice_type", -1);
    }

    public void markNoticeShown(Context context) {
        AppPreferences.setInt(context, "pending_notice_type", -1);
    }

    /** Notifications keep the learner coming back: asks for them where the system requires it. */
    public void requestPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context instanceof Activity
                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 778);
        }
    }
}
