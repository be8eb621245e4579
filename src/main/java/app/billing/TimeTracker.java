package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Study time per course and day, in milliseconds.
 */
public class TimeTracker {
    public final SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("time_tracker", Context.MODE_PRIVATE);
    }

    public long getSavedTime(Context context, int stageId, long dayStart) {
        return preferences(context).getLong("time_" + stageId + "_" + dayStart, 0L);
    }

    public void addTime(Context context, int stageId, long time) {
        String key = "time_" + stageId + "_" + AppUtils.getDayStart();
        preferences(context).edit().putLong(key, preferences(context).getLong(key, 0L) + time).apply();
    }

    /**
     * One {day start, study time} per day of the current course, from the day of from to the day
     * of to.
     */
    public ArrayList<long[]> getLearnTimes(Context context, long from, long to) {
        ArrayList<long[]> times = new ArrayList<>();
        Calendar day = AppUtils.getCalendar();
        day.setTimeInMillis(from);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (; day.getTimeInMillis() <= to; day.add(Calendar.DAY_OF_YEAR, 1)) {
            times.add(new long[]{day.getTimeInMillis(), getSavedTime(context, AppUtils.getLanguageId(context), day.getTimeInMillis())});
        }
        return times;
    }

    /** All study time of the course so far, in seconds. */
    public long getTotalTime(Context context, int stageId) {
        long total = 0L;
        for (java.util.Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            if (entry.getKey().startsWith("time_" + stageId + "_")) {
                total += (Long) entry.getValue();
            }
        }
        return total / 1000L;
    }
}
