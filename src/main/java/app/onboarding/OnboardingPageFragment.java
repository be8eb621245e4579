/*
 * Static onboarding page that inflates its layout and shows an OnboardDialog with the default
 * icon, the value 900 and a continue-button label. It adds no click handling of its own.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.res.LayoutIds;
import app.res.StringIds2;
import app.res.ViewIds;

public class OnboardingPageFragment extends BaseFragment {
	@Override
	public void setupActionButton() {
		navigator.showDialog(new OnboardDialog(null, LayoutIds.onboard_icon_default, 900, null, getString(StringIds2.continue_button)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ViewIds.fragment_onboard_page, container, false);
	}
}
