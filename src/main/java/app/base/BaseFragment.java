package app.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.onboarding.OnboardingHost;

/**
 * Base of the onboarding pages. The pager hands every page the host's navigator; each time a page
 * is resumed (it is the page on screen), it hands the host its header and action state through one
 * of the hooks below.
 */
public class BaseFragment extends Fragment {

    /**
     * One navigator, under the names the pages use for it.
     */
    public OnboardingHost.Navigator navigator, listener, onboardingListener, placementHost;

    public void setNavigator(OnboardingHost.Navigator navigator) {
        this.navigator = this.listener = this.onboardingListener = this.placementHost = navigator;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (navigator != null) {
            configureHeader();
            buildDialog();
            showDialog();
            setupActionButton();
            setupTrialOffer();
            trackScreenView();
            sendHaveAccountState();
        }
    }

    /**
     * The hooks: a page overrides the one it uses to send its OnboardDialog.
     */
    public void configureHeader() {}

    public void buildDialog() {}

    public void showDialog() {}

    public void setupActionButton() {}

    public void setupTrialOffer() {}

    public void trackScreenView() {}

    public void sendHaveAccountState() {}

    /**
     * Receives the click on the host's action button.
     */
    public interface StepListener {
        void onStepClick(View view);
    }

    /**
     * A StepListener under the method names the pages override: overriding any one of them is
     * enough.
     */
    public interface ClickCallback extends StepListener {
        default void onStepClick(View view) { onClick(view); }

        default void onClick(View view) { onAction(view); }

        default void onAction(View view) { onButtonClick(view); }

        default void onButtonClick(View view) {}
    }

    public interface ActionListener extends ClickCallback {}

    public interface ButtonListener extends ClickCallback {}
}
