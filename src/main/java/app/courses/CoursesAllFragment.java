package app.courses;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;

import app.adapter.CourseAdapter;
import app.res.R;
import database.DatabaseProvider;
import j9.CourseEvent;

/**
 * The list of all courses the content holds, opened from the dashboard's courses screen and over
 * the onboarding after the placement test: a pick makes that course the current course; the
 * dashboard then takes the change (onCoursesUpdated, the course event), the onboarding goes on at
 * the step under the list. Close removes it.
 */
public class CoursesAllFragment extends Fragment {

    public CourseAdapter adapter;

    public static CoursesAllFragment newInstance(int courseId, int type, boolean showHeader, boolean fromOnboarding) {
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putBoolean("fromOnboarding", fromOnboarding);
        CoursesAllFragment fragment = new CoursesAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.courses_all, container, false);
        view.findViewById(R.id.courses_all_close).setOnClickListener(v ->
                getParentFragmentManager().beginTransaction().remove(this).commit());
        adapter = new CourseAdapter(getContext(), count -> pick());
        adapter.courseIds.clear();
        Cursor courses = DatabaseProvider.getInstance(getContext()).rawQuery("Select distinct LanguageID from Media where TypeID = 1 order by LanguageID");
        while (courses.moveToNext()) {
            adapter.courseIds.add(courses.getInt(0));
        }
        courses.close();
        RecyclerView list = view.findViewById(R.id.courses_all_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return view;
    }

    public void pick() {
        adapter.loadCourses();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onCoursesUpdated();
            EventBus.getDefault().post(new CourseEvent(adapter.selectedCourse, 103));
        } else {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
