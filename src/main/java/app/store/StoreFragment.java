package app.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.res.R;

/**
 * The dashboard's Store tab: the course and plan store (StoreCoursesFragment, handed this tab's
 * "openFrom" and "action" arguments) over the offer bar, whose button buys the row chosen in the
 * list.
 */
public class StoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            StoreCoursesFragment courses = new StoreCoursesFragment();
            courses.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.store_courses, courses).commit();
        }
    }
}
