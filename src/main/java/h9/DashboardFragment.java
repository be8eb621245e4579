package h9;

import android.content.Intent;
import android.database.Cursor;

import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.res.R;
import database.DatabaseProvider;
import dashboard.DashboardItem;
import dashboard.DashboardListParcelable;
import dashboard.DashboardSubItem;
import dashboard.ScreenFragment;
import db.AnalyticsEvent;
import j9.CourseEvent;
import repository.ProgressHelper;

/**
 * The Learn tab: the dashboard of the current course. MainActivity keeps one instance and shows it
 * again, calling onResume, when the tab comes back. A course change (CourseEvent) fills it again
 * with the new course.
 */
public class DashboardFragment extends ScreenFragment {

    public DashboardFragment() {
        super(R.string.dash_learn_title, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onCourseEvent(CourseEvent event) {
        content.removeAllViews();
        fill();
    }

    @Override
    public void fill() {
        addRow(AppUtils.getCourseName(getContext(), AppUtils.getCourseId(getContext())), null);
        // The day's challenge: MainActivity downloads its word and opens the game or its results (flag 34).
        addRow(getString(R.string.challenge_title), v -> EventBus.getDefault().post(new AnalyticsEvent(34)));
        // The course's topics (Media TypeID 1, app in InfoN3) with their subtopics: a subtopic starts
        // its lesson, which goes on through the topics of the same app (wpActivity, gameType 8).
        int languageId = AppUtils.getLanguageId(getContext());
        HashMap<Integer, ArrayList<DashboardItem>> dashboards = new HashMap<>();
        Cursor lessons = DatabaseProvider.getInstance(getContext()).rawQuery("Select MediaID, InfoS1, InfoN3 from Media where TypeID = 1 and LanguageID = ? order by OrderID",
                String.valueOf(languageId));
        while (lessons.moveToNext()) {
            int appId = lessons.getInt(2);
            ArrayList<DashboardItem> dashboard = dashboards.computeIfAbsent(appId, k -> new ArrayList<>());
            DashboardItem topic = new DashboardItem(lessons.getInt(0), lessons.getString(1));
            topic.setSubItems(new ProgressHelper(getContext(), languageId).loadSubItems(getContext(), topic, topic.getId(), appId, null, false));
            int topicPosition = dashboard.size();
            dashboard.add(topic);
            addRow(topic.getTitle(), null);
            for (int j = 0; j < topic.getSubItems().size(); j++) {
                DashboardSubItem subtopic = (DashboardSubItem) topic.getSubItems().get(j);
                int position = j;
                addRow("  " + subtopic.getTitle(), v -> requireActivity().startActivityForResult(new Intent(getContext(), wpActivity.class).putExtra("gameTypeFlag", 8)
                        .putExtra("AppID", appId).putExtra("TopicID", topic.getId()).putExtra("SubtopicID", subtopic.getId()).putExtra("topicPosition", topicPosition)
                        .putExtra("subtopicPosition", position).putExtra("subtopicRowPosition", position).putExtra("wpDashboardListData", new DashboardListParcelable(dashboard)), 777));
            }
        }
        lessons.close();
        // The course's alphabet (Media TypeID 5) and rules (TypeID 8) topics open their lessons.
        Cursor topics = DatabaseProvider.getInstance(getContext()).rawQuery("Select MediaID, InfoS1 from Media where TypeID in (5, 8) and LanguageID = ? order by TypeID",
                String.valueOf(AppUtils.getLanguageId(getContext())));
        while (topics.moveToNext()) {
            String[] id = {topics.getString(0)};
            addRow(topics.getString(1), v -> startActivity(new Intent(getContext(), RulesActivity.class).putExtra("SubtopicID", Integer.parseInt(id[0])).putExtra("TopicsID", id)));
        }
        topics.close();
    }
}
