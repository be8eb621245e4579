/*
 * Reads the stored list through NotificationHelper, builds one row per entry and then flags every
 * entry read in storage, leaving the rows already drawn as they are. Closing removes the fragment
 * before posting its two bus events, so anything that recounts on flag 25 reads the read flags
 * already written.
 */
package app.onboarding2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import app.res.R;
import db.AnalyticsEvent;

/**
 * The bell's screen: the notifications NotificationHelper kept, newest first. Opening it marks them
 * read; closing it brings the bottom bar back (flag 7) and recounts the bell (flag 25).
 */
public class NotificationsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dash_notifications, container, false);
        LinearLayout list = view.findViewById(R.id.dash_notifications_list);
        NotificationHelper helper = new NotificationHelper();
        JSONArray items = helper.load(requireContext());
        // Walking the array from its last index puts the newest entry on top, since
        // NotificationHelper.show appends each new one at the end.
        for (int i = items.length() - 1; i >= 0; i--) {
            JSONObject item = items.optJSONObject(i);
            View row = inflater.inflate(R.layout.dash_notification_item, list, false);
            ((TextView) row.findViewById(R.id.dash_notification_title)).setText(item.optString("title"));
            ((TextView) row.findViewById(R.id.dash_notification_message)).setText(item.optString("message"));
            list.addView(row);
        }
        // The empty note depends only on the array length; with one entry or more only the list
        // shows.
        view.findViewById(R.id.dash_notifications_empty).setVisibility(items.length() == 0 ? View.VISIBLE : View.GONE);
        // Everything stored is flagged read as soon as the screen is built, including rows
        // scrolled out of sight; the bell keeps its old number until close posts flag 25.
        helper.markAllRead(requireContext());
        view.findViewById(R.id.dash_notifications_close).setOnClickListener(v -> close());
        return view;
    }

    public void close() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
        EventBus.getDefault().post(new AnalyticsEvent(7));
        EventBus.getDefault().post(new AnalyticsEvent(25));
    }
}
