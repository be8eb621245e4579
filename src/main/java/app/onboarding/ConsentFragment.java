/*
 * Onboarding step that hosts consent screens in the child container ResourceIds.consent_container.
 * onViewCreated puts a ConsentIntroScreen there. Accepting calls navigator.goTo(17), and asking
 * for more options swaps in a ConsentOptionsScreen whose own acceptance calls the same goTo(17).
 * Both screens are flagged as onboarding before they are committed.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.consent.ConsentIntroScreen;
import app.consent.ConsentOptionsScreen;
import app.consent.ConsentScreen;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ViewIds;

public class ConsentFragment extends BaseFragment {

	@Override
	public void setupActionButton() {
		OnboardDialog action = new OnboardDialog("OnBoardConsentFirstScreen", LayoutIds.onboard_icon_default, 630, null, null);
		navigator.showDialog(action);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ViewIds.fragment_onboard_consent, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			ConsentScreen frgConsent = new ConsentIntroScreen();
			frgConsent.setOnboarding(true);
			frgConsent.setConsentListener(new ConsentScreen.ConsentListener() {
				@Override
				public void onAccepted() {
					navigator.goTo(17);
				}

				@Override
				public void onMoreOptions() {
					ConsentScreen fragment = new ConsentOptionsScreen();
					fragment.setConsentListener(new ConsentScreen.ConsentListener() {
						@Override
						public void onAccepted() {
							navigator.goTo(17);
						}

						// The options screen has no further options step, so this callback is
						// empty and a repeated request leaves the options screen in place.
						@Override
						public void onMoreOptions() {

						}
					});

					fragment.setOnboarding(true);
					// replace removes the intro screen from the same container, so only one
					// consent screen is attached at a time.
					getChildFragmentManager().beginTransaction().replace(ResourceIds.consent_container, fragment, null).commit();
				}
			});
			getChildFragmentManager().beginTransaction().replace(ResourceIds.consent_container, frgConsent, null).commit();
		} catch (Exception e) {

		}

	}
}
