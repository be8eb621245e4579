package ja;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.circleProgress.CircleProgressView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;

import app.account.LoginFragment;
import app.account.ProfileFragment;
import app.res.R;
import db.AnalyticsEvent;
import events.EventMessage;

/**
 * The You tab: the user's progress in a CircleProgressView (flowers, then the current and best
 * streak of the course; a tap shows the other), the user's courses and the profile, or for a user
 * who is not signed in the way to the sign-in sheet. It refreshes on EventMessage 5, which
 * MainActivity posts after selecting the tab, and on 2, a sign-in or sign-out. The profile's
 * "Change email" (12) signs out and opens the sign-in sheet for the other address.
 */
public class YouFragment extends Fragment {

    public CircleProgressView progressView;
    public LinearLayout courses;
    public View signIn;
    public int selectedType = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dash_you, container, false);
        progressView = view.findViewById(R.id.dash_you_progress);
        courses = view.findViewById(R.id.dash_you_courses);
        progressView.setOnClickListener(v -> {
            selectedType = selectedType == 2 ? 1 : 2;
            progressView.setCurrentSelected(selectedType);
        });
        signIn = view.findViewById(R.id.dash_you_sign_in);
        signIn.setOnClickListener(v -> {
            EventBus.getDefault().post(new AnalyticsEvent(6));
            getParentFragmentManager().beginTransaction().add(R.id.fragment_container, new LoginFragment(), SignInActivity.SIGN_IN_TAG).commit();
        });
        refreshCourses();
        return view;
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        if (message.getType() == 5) {
            refreshCourses();
        } else if (message.getType() == 2) {
            refreshCourses();
            EventBus.getDefault().post(new AnalyticsEvent(7));
        } else if (message.getType() == 12) {
            // Change email: the unverified account is left and the sign-in sheet takes another.
            ((SignInActivity) getActivity()).signOut();
            signIn.performClick();
        }
    }

    public void refreshCourses() {
        if (progressView == null || getContext() == null) {
            return;
        }
        int course = AppUtils.getCourseId(getContext());
        CircleProgressView.ProgressItem flowers = new CircleProgressView.ProgressItem(1, getString(R.string.dash_you_flowers), -1, -1);
        flowers.setValue(AppPreferences.getFlowers(getContext()));
        CircleProgressView.ProgressItem streak = new CircleProgressView.ProgressItem(2, getString(R.string.dash_you_streak), -1, -1);
        streak.setValue(AppPreferences.getBestStreakCurrent(getContext(), course));
        streak.setSubValue(AppPreferences.getBestStreakBest(getContext(), course));
        progressView.setItems(new ArrayList<>(Arrays.asList(streak, flowers)));
        progressView.setCurrentSelected(selectedType);

        courses.removeAllViews();
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.dash_screen_row, courses, false);
        row.setText(AppUtils.getCourseName(getContext(), course));
        courses.addView(row);

        boolean signedIn = ((SignInActivity) getActivity()).isUserSignedIn();
        signIn.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        Fragment profile = getChildFragmentManager().findFragmentById(R.id.dash_you_profile);
        if (signedIn && profile == null) {
            getChildFragmentManager().beginTransaction().add(R.id.dash_you_profile, new ProfileFragment()).commit();
        } else if (!signedIn && profile != null) {
            getChildFragmentManager().beginTransaction().remove(profile).commit();
        }
    }
}
