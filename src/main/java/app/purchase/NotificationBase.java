package app.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import database.DatabaseProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * What NotificationScheduler stands on: the notification config that syncRemoteConfig downloads
 * to files/notifications/<config id> ({type: [{id, days, hour, minute, install, notificationId,
 * title, text}]}), the alarm times saved per type/course/id, and the counters of the daily
 * reminder, all in the "notifications" preferences.
 */
public abstract class NotificationBase {

    public final SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
    }

    /** The day of the first run is where the config's install-counted entries start. */
    public void prepare(Context context) {
        AppPreferences.setFirstRunAppTime(context);
    }

    public String getAction(String type) {
        return "com.norvotix.notification." + type;
    }

    public int getRequestCode(String type, int id) {
        return (type + "_" + id).hashCode();
    }

    public String describeAlarm(String type, int id) {
        return type + " " + id;
    }

    public JSONObject getConfig(Context context) {
        File file = new File(context.getFilesDir(), "notifications/" + AppUtils.getConfigFileId(context));
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The config's entry for type and id, or null. */
    public JSONObject getEntry(Context context, String type, int id) {
        JSONArray entries = getConfig(context).optJSONArray(type);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            if (entries.optJSONObject(i).optInt("id") == id) {
                return entries.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The entry's time: "days" days after today, or after the day of the first run when the entry
     * is counted from the install and mode is 1 (the first start), at the entry's hour and minute,
     * else at the user's reminder time. 0 when the config has no such entry.
     */
    public long getAlarmTime(Context context, String type, int course, int id, int mode) {
        JSONObject entry = getEntry(context, type, id);
        if (entry == null) {
            return 0;
        }
        long firstRun = AppPreferences.getFirstRunAppTime(context);
        int[] reminderTime = AppPreferences.getReminderTime(context, AppUtils.getCurrentCourse(context));
        Calendar calendar = AppUtils.getCalendar();
        calendar.setTimeInMillis(mode == 1 && entry.optBoolean("install") && firstRun > 0 ? firstRun : now(context));
        calendar.add(Calendar.DAY_OF_YEAR, entry.optInt("days"));
        calendar.set(Calendar.HOUR_OF_DAY, entry.optInt("hour", reminderTime[0]));
        calendar.set(Calendar.MINUTE, entry.optInt("minute", entry.has("hour") ? 0 : reminderTime[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public long now(Context context) {
        return AppUtils.useLocalTime(context) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getServerTime();
    }

    /** An alarm is pending while its saved time lies ahead; a fired or cancelled one is not. */
    public boolean alarmExists(Context context, String type, int course, int id) {
        return getSavedAlarmTime(context, type, course, id) > now(context);
    }

    public void saveAlarmTime(Context context, String type, int course, int id, long time) {
        getPreferences(context).edit().putLong(type + "_" + course + "_" + id, time).apply();
    }

    public long getSavedAlarmTime(Context context, String type, int course, int id) {
        return getPreferences(context).getLong(type + "_" + course + "_" + id, 0);
    }

    public int getIntValue(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public void putIntValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public long getConfigTimestamp(Context context) {
        return getPreferences(context).getLong("config_timestamp", 0);
    }

    public void setConfigTimestamp(Context context, long timestamp) {
        getPreferences(context).edit().putLong("config_timestamp", timestamp).apply();
    }

    /** The subscription reminders are for users who have bought nothing. */
    public boolean needsSubscriptionAlarm(Context context, int id) {
        return !AppUtils.isPremiumUser(context);
    }

    /**
     * The current course's progress in words (app 2) or phrases (app 3): the words answered and
     * the words answered right at least once.
     */
    public int[] getProgress(Context context, int appId) {
        try (Cursor cursor = DatabaseProvider.getInstance(context).rawQuery(
                "SELECT COUNT(*), SUM(Correct > 0) FROM WordProgress WHERE StageID = ? AND AppID = ?",
                String.valueOf(AppUtils.getLanguageId(context)), String.valueOf(appId))) {
            cursor.moveToFirst();
            return new int[]{cursor.getInt(0), cursor.getInt(1)};
        }
    }

    public int getIdKey(Context context) {
        return AppUtils.getCurrentCourse(context);
    }

    public int getLastReminderId(Context context) {
        return getIntValue(context, "last_reminder_id");
    }

    public void setLastReminderId(Context context, int id) {
        putIntValue(context, "last_reminder_id", id);
    }

    /** The daily reminders take turns: the config's entry after the last one, then the first. */
    public int getNextReminderId(Context context) {
        JSONArray entries = getConfig(context).optJSONArray("DAILYREMINDER");
        if (entries == null || entries.length() == 0) {
            return 0;
        }
        for (int i = 0; i < entries.length(); i++) {
            if (entries.optJSONObject(i).optInt("id") == getLastReminderId(context)) {
                return entries.optJSONObject((i + 1) % entries.length()).optInt("id");
            }
        }
        return entries.optJSONObject(0).optInt("id");
    }

    /** Today's complete-daily reminder is still ahead. */
    public boolean isAvailableToday(Context context) {
        return getAlarmTime(context, "COMPLETEDAILY", AppUtils.getCurrentCourse(context), 0, 1) > now(context);
    }

    /**
     * Forgets the complete-daily times of every course: cancelAlarm removes the one pending alarm
     * whichever course set it, but zeroes the saved time of the current course only.
     */
    public void resetCompleteDaily(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (String key : getPreferences(context).getAll().keySet()) {
            if (key.startsWith("COMPLETEDAILY_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
