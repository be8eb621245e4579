package h9;

import android.content.Intent;
import android.database.Cursor;

import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.utils.AppUtils;

import app.res.R;
import database.DatabaseProvider;
import dashboard.ScreenFragment;

/**
 * The Learn tab: the dashboard of the current course. MainActivity keeps one instance and shows it
 * again, calling onResume, when the tab comes back.
 */
public class DashboardFragment extends ScreenFragment {

    public DashboardFragment() {
        super(R.string.dash_learn_title, false);
    }

    @Override
    public void fill() {
        addRow(AppUtils.getCourseName(getContext(), AppUtils.getCourseId(getContext())), null);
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
