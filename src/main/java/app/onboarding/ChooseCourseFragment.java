/*
 * Shows a course list during onboarding, with an onboarding dialog whose action is enabled only
 * while at least one course exists. The course count comes from CourseCounter on the first
 * buildDialog call. After that it comes from the adapter's count callback, which writes hasCourses
 * and rebuilds the dialog. Confirming loads courses, records onboarding as done, sets the billing
 * onboarding step to 1 and navigates to destination 3. onViewCreated creates the adapter before
 * onResume refreshes it.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;

import app.res.R;
import app.adapter.CourseAdapter;
import app.billing.CourseCounter;
import app.base.BaseFragment;
import app.base.OnboardDialog;

public class ChooseCourseFragment extends BaseFragment {

    public CourseAdapter adapter;
    /**
     * firstLoad makes CourseCounter run once only; hasCourses is the shared flag read by both the
     * dialog and its click listener.
     */
    public boolean firstLoad = true, hasCourses = false;

    @Override
    public void buildDialog() {
        final OnboardDialog dialog = new OnboardDialog(
                "onboard_choose_course",
                R.drawable.item_onboarding_primary,
                90,
                getString(R.string.choose_course_body_title),
                getString(R.string.set_reminder_time_title));

        // Later rebuilds skip counting and keep whatever hasCourses the adapter callback or the
        // tablet branch last set.
        if (firstLoad) {
            firstLoad = false;
            hasCourses = new CourseCounter(getActivity()).count() > 0;
        }

        dialog.setEnabled(hasCourses);
        dialog.setListener(new ActionListener() {
            @Override
            public void onClick(View view) {
                // The click is guarded here as well as by setEnabled, so nothing happens while the
                // list is empty.
                if (!hasCourses) {
                    return;
                }

                if (adapter != null) {
                    adapter.loadCourses();
                }

                if (getActivity() != null) {
                    AppUtils.markOnboardingDone(getActivity());
                    BillingManager.getInstance(getActivity().getApplicationContext()).setOnboardingStep(1);
                }

                navigator.navigate(3);
            }
        });

        if (navigator != null) {
            navigator.show(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_choose_course, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        adapter.refreshCourses();

        // Records 2 as the last visited onboarding page; NativeLanguageFragment records 1.
        AppPreferences.setLastVisitedOnboarding(getActivity(), 2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView courses = (RecyclerView) view.findViewById(R.id.course_recycler);
        courses.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is stored in the field here; onResume and the dialog's listener both use
        // this instance.
        courses.setAdapter(adapter = new CourseAdapter(getActivity(), new CourseCountListener() {
            @Override
            public void onCourseCountChanged(int count) {
                hasCourses = count > 0;
                buildDialog();
            }
        }));

        // On tablet layouts the action is unlocked without waiting for a count, and courses are
        // loaded at once.
        if (AppUtils.isTabletLayout(getActivity())) {
            hasCourses = true;
            adapter.loadCourses();
        }
    }

    /**
     * Callback through which CourseAdapter reports its course count; each report rebuilds the
     * dialog.
     */
    public interface CourseCountListener {
        void onCourseCountChanged(int count);
    }
}
