/*
 * Placement step with two exits. The dialog action logs the placement-test start on the host
 * SignInActivity, prepares the SessionManager singleton and starts wpActivity for a result with
 * fixed extras. The next button instead calls navigator.goTo(21). The host activity must be a
 * SignInActivity for the cast to succeed.
 */
package app.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.core.ClickBinder;
import helpers.SessionManager;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import com.norvotix.activities.SignInActivity;
import com.norvotix.activities.baseGames.wpActivity;

public class ReviewGameFragment extends BaseFragment {
	@Override
	public void setupActionButton() {

		OnboardDialog action = new OnboardDialog("placement_start", LayoutIds.onboard_icon_default, 765, null, getString(StringIds2.placement_start_button));
		action.setAction(new ActionListener() {
			@Override
			public void onAction(View v) {
				// A detached fragment skips logging and launching entirely.
				if (getActivity() != null) {
					((SignInActivity) getActivity()).logPlacementTestStart();

					SessionManager.getInstance(getActivity()).prepare(getActivity());
					Intent intent = new Intent(getActivity(), wpActivity.class);
					Bundle bundle = new Bundle();
					// All four extras are fixed integers. Bundle keys are case-sensitive, so a
					// renamed key reaches the launched activity as a missing value.
					bundle.putInt("reviewAppID", 2);
					bundle.putInt("gameTypeFlag", 11);
					bundle.putInt("reviewType", 77);
					bundle.putInt("TopicID", 666);
					intent.putExtras(bundle);
					// Any result comes back under request code 777 through this fragment's
					// onActivityResult.
					startActivityForResult(intent, 777);
				}
			}
		});

		navigator.showDialog(action);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ViewIds.fragment_onboard_placement, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		View nextButton = view.findViewById(ResourceIds.placement_next_button);
		new ClickBinder(nextButton, true).bind(new ClickBinder.ClickListener() {
			@Override
			public boolean onClick(View v) {
				// Guards against a click arriving before the navigator is available.
				if (navigator != null)
					navigator.goTo(21);
				return false;
			}
		});
		((TextView) nextButton.findViewById(ResourceIds.button_text)).setText(StringIds2.placement_next_button);


	}

}
