package ra;

import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import app.res.R;
import dashboard.ScreenFragment;
import db.AnalyticsEvent;

/**
 * The user's courses, opened from the header's flag. Adding a course opens the list of all courses
 * (flag 10).
 */
public class CoursesMainFragment extends ScreenFragment {

    public CoursesMainFragment() {
        super(R.string.dash_courses_title, true);
    }

    @Override
    public void fill() {
        addRow(AppUtils.getCourseName(getContext(), AppUtils.getCourseId(getContext())), null);
        addRow(getString(R.string.dash_courses_add), v -> EventBus.getDefault().post(new AnalyticsEvent(10)));
    }

    public void refreshCourses() {
        if (content != null) {
            content.removeAllViews();
            fill();
        }
    }
}
