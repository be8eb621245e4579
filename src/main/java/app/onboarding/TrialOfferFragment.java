/*
 * Offers a trial during onboarding: accepting navigates to page 7, and declining asks the
 * navigator to skip. It also supplies a trial dialog whose button leads to the same page 7.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.base.OnboardDialog;

import app.core.ClickBinder;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

public class TrialOfferFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ViewIds.onboard_trial, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(ResourceIds.title_text)).setText(getResources().getString(StringIds2.trial_title));

        TextView yesBtn = view.findViewById(ResourceIds.accept_button);
        new ClickBinder(yesBtn, true).setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                // Same destination that SubscriptionFragment opens after a completed purchase.
                navigator.openPage(7);
                return false;
            }
        });

        View noBtn = view.findViewById(ResourceIds.action_button);
        new ClickBinder(noBtn, true).setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                navigator.skip();
                return false;
            }
        });
    }

    /**
     * Unlike the SubscriptionFragment version, this dialog is not marked closeable and gets a
     * button listener that opens page 7.
     */
    @Override
    public void setupTrialOffer() {
        OnboardDialog trialOffer = new OnboardDialog("onboard_trial", app.res.LayoutIds.onboard_trial_image, 180, null, null);
        trialOffer.setButtonListener(new BaseFragment.ButtonListener() {
            @Override
            public void onClick(View v) {
                navigator.openPage(7);
            }
        });

        navigator.showDialog(trialOffer);
    }
}
