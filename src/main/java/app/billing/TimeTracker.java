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

    /** Hears the week's study days once load has read them. */
    public interface StatsListener {
        void onStatsLoaded(ArrayList<long[]> days);
    }

    public StatsListener listener;

    public void setListener(StatsListener listener) {
        this.listener = listener;
    }

    /** The last seven days of the current course, {day start, study time} each, to the listener. */
    public void load(Context context) {
        if (listener != null) {
            listener.onStatsLoaded(getLearnTimes(context, AppUtils.getDayStart() - 6 * 86400000L, AppUtils.getDayStart()));
        }
    }

    /**
     * The course's study time so far in seconds, and its streak: the days in a row with study
     * time up to today (or up to yesterday while today has none yet).
     */
    public int[] getStats(Context context, int stageId) {
        int streak = 0;
        long day = AppUtils.getDayStart();
        if (getSavedTime(context, stageId, day) == 0L) {
            day -= 86400000L;
        }
        for (; getSavedTime(context, stageId, day) > 0L; day -= 86400000L) {
            streak++;
        }
        return new int[]{(int) getTotalTime(context, stageId), streak};
    }
}
