package app.onboarding2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.norvotix.utils.NotificationPublisher;

import app.purchase.NotificationScheduler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import db.AnalyticsEvent;

/**
 * The notifications behind the dashboard's bell. Each one shown is posted to the system tray and
 * kept, unread, in the list that NotificationsFragment shows; the bell counts the unread ones. One
 * shown while the tray was closed to the app stays pending until showPending posts it.
 */
public class NotificationHelper {

    public static final String PREFERENCES = "dashboard_notifications";

    public JSONArray load(Context context) {
        try {
            return new JSONArray(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("items", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void save(Context context, JSONArray items) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("items", items.toString()).apply();
    }

    public void show(Context context, int id, int category, String title, String message) {
        JSONArray items = load(context);
        try {
            items.put(new JSONObject().put("id", id).put("category", category).put("title", title).put("message", message)
                    .put("time", System.currentTimeMillis()).put("read", false).put("posted", post(context, id, title, message)));
        } catch (JSONException ignored) {
        }
        save(context, items);
    }

    public boolean post(Context context, int id, String title, String message) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        NotificationPublisher.createChannel(context);
        NotificationPublisher.publish(context, id, title, message);
        return true;
    }

    /** Posts the notifications that could not reach the tray when they were shown. */
    public void showPending(Context context) {
        JSONArray items = load(context);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (!item.optBoolean("posted") && post(context, item.optInt("id"), item.optString("title"), item.optString("message"))) {
                try {
                    item.put("posted", true);
                } catch (JSONException ignored) {
                }
            }
        }
        save(context, items);
    }

    public int getCount(Context context) {
        int count = 0;
        JSONArray items = load(context);
        for (int i = 0; i < items.length(); i++) {
            if (!items.optJSONObject(i).optBoolean("read")) {
                count++;
            }
        }
        return count;
    }

    public void markAllRead(Context context) {
        JSONArray items = load(context);
        for (int i = 0; i < items.length(); i++) {
            try {
                items.optJSONObject(i).put("read", true);
            } catch (JSONException ignored) {
            }
        }
        save(context, items);
    }

    /** A returning user gets the day's challenge reminder for the current course. */
    public void schedule(Context context) {
        new NotificationScheduler().scheduleChallenge(context);
    }

    /** Has the bell recount (flag 25). */
    public void update(Context context) {
        EventBus.getDefault().post(new AnalyticsEvent(25));
    }
}
