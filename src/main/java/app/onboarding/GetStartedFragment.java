/*
 * Shows the opening onboarding page: a text filled in when the view is created, and a dialog that
 * has only the get-started button label.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.R;
import app.base.BaseFragment;
import app.base.OnboardDialog;

public class GetStartedFragment extends BaseFragment {
    @Override
    public void buildDialog() {
        // The dialog gets no title, only the button text.
        final OnboardDialog dialog = new OnboardDialog("onboard_getstarted", R.drawable.item_onboarding_primary, 1000, null, getString(R.string.getstarted_button));
        navigator.show(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_getstarted, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final TextView onboardingText = (TextView) view.findViewById(R.id.onboard_text);
        // "320+" is substituted into the placeholder of the getstarted_text format string.
        onboardingText.setText(getResources().getString(R.string.getstarted_text, "320+"));
    }
}
