/*
 * Notification-permission step. onStart sets channelCreated according to whether a channel with id
 * "StreakGoal" exists. The allow button then either just advances (channel present), requests
 * POST_NOTIFICATIONS on Android 13 and later, or schedules notifications and advances on older
 * versions. Advancing after the system prompt happens in onResume, driven by pauseState. The
 * "later" text advances without asking.
 */
package app.onboarding;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.core.ClickBinder;
import app.permission.PermissionRequester;
import app.purchase.NotificationScheduler;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import com.norvotix.activities.SignInActivity;

import java.util.List;

public class NotificationPromptFragment extends BaseFragment {
	public final String channelId = "HandsFreeChannel";
	// 1: paused while the streak channel was missing, 2: stopped, 3: started
	public int pauseState = 0;
	/**
	 * When true, the allow button only advances the navigator, and onPause leaves pauseState at 0.
	 */
	public boolean channelCreated;

	public NotificationPromptFragment() {
	}

	@Override
	public void setupActionButton() {
		OnboardDialog action = new OnboardDialog(null, LayoutIds.onboard_icon_default, 495, null, getString(StringIds2.notifications_allow_button));
		action.setAction(this::onButtonClick);
		navigator.showDialog(action);
	}

	/**
	 * The id comparison ignores case. A detached fragment or any exception gives false.
	 */
	public final boolean hasNotificationChannel() {
		try {
			if (getActivity() != null) {
				NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

				List<NotificationChannel> channels = manager.getNotificationChannels();

				for (NotificationChannel c : channels) {
					String id = c.getId();
					if (id.equalsIgnoreCase("StreakGoal")) {
						return true;
					}
				}
			}
		} catch (Exception ignored) {
		}

		return false;
	}

	public final void onButtonClick(View v) {
		requestNotificationPermission();
	}

	public final void requestNotificationPermission() {

		if (getActivity() != null) {
			if (!channelCreated) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// No navigation happens here; onResume advances once the prompt has paused and
					// resumed this fragment.
					PermissionRequester.request(
							getActivity(),
							new String[]{Manifest.permission.POST_NOTIFICATIONS},
							777
					);
				} else {
					// POST_NOTIFICATIONS is a runtime permission only from Android 13, so older
					// versions schedule straight away and move on. As after the prompt,
					// channelCreated is set so a return to this step does not advance on its own.
					new NotificationScheduler().scheduleAll(getActivity());
					channelCreated = true;
					navigator.next();
				}
			} else {
				navigator.next();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ViewIds.fragment_onboard_notifications, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// With a channel already present, the state is 0, so the next onResume takes no action.
		pauseState = channelCreated ? 0 : 1;

	}

	@Override
	public void onResume() {
		super.onResume();

		// Only a pause without a stop reaches here with 1. A permission prompt gives pause(1) then
		// resume, which advances. Backgrounding gives pause(1), stop(2), start(3) then resume,
		// which does not advance.
		if (pauseState == 1) {
			if (getActivity() != null) {
				NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

				if (nm != null && nm.areNotificationsEnabled()) {

					((SignInActivity) getActivity()).logAllowNotifications();
				}
			}
			if (navigator != null)
				navigator.next();
			// Set after advancing so that a later onPause stores 0 and a further resume does not
			// advance again.
			channelCreated = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Recomputed on every start, so a channel created while the app was in the background is
		// picked up before the next click.
		channelCreated = hasNotificationChannel();
		pauseState = 3;

	}

	@Override
	public void onStop() {
		super.onStop();
		pauseState = 2;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TextView enableYourView = view.findViewById(ResourceIds.notification_later_text);
		new ClickBinder(enableYourView, true).bind(new ClickBinder.ClickListener() {
			@Override
			public boolean onClick(View v) {
				navigator.next();
				return false;
			}
		});
	}

}
