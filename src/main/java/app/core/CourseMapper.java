package app.core;

import android.content.Context;

/**
 * Maps a course to the course whose purchases cover it. This app sells each course under its own
 * id, so no mapping is set up and every course maps to itself.
 */
public class CourseMapper {

    public boolean isEnabled(Context context) {
        return false;
    }

    public int mapCourseId(int courseId) {
        return courseId;
    }
}
