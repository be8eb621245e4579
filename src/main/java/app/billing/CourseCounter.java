package app.billing;

import android.content.Context;

import com.norvotix.utils.AppPreferences;

/**
 * Counts the courses the user has chosen: the current course, once one is stored.
 */
public class CourseCounter {

    public final Context context;

    public CourseCounter(Context context) {
        this.context = context;
    }

    public int count() {
        return AppPreferences.getCurrentCourseCode(context) != -1 ? 1 : 0;
    }
}
