package app.courses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.res.R;

/**
 * The list of all courses, opened over the onboarding after the placement test. A plain screen:
 * its title and a close button that removes it.
 */
public class CoursesAllFragment extends Fragment {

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
        return view;
    }
}
