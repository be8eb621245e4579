package h9;

import com.norvotix.utils.AppUtils;

import app.res.R;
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
    }
}
