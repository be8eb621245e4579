/*
 * Final onboarding screen: it shows a text-only dialog and, on each resume, records step 7 as the
 * last visited onboarding step.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.StringIds2;
import app.res.ViewIds;

import app.base.BaseFragment;
import app.base.OnboardDialog;

import com.norvotix.utils.AppPreferences;

public class OnboardFinalFragment extends BaseFragment {

    public OnboardFinalFragment() {}

    @Override
    public void showDialog() {
        // Unlike the other onboarding dialogs, this one gets a null tag and -1 where an image
        // resource would go.
        OnboardDialog dialog = new OnboardDialog(null, -1, 315, null, getString(StringIds2.final_dialog_text));
        navigator.setDialog(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ViewIds.fragment_onboard_final, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPreferences.setLastVisitedOnboarding(getActivity(), 7);
    }
}
