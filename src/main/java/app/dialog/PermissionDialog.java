/*
 * Prompt that sends the user to system settings for one missing permission, chosen from two flags
 * fixed at construction. The notification flag is checked first, and exact-alarm access only when
 * notifications are already enabled.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.norvotix.utils.AppUtils;

import app.res.ResourceIds;
import app.res.ViewIds;

public class PermissionDialog extends BaseDialog {
	public final Context context;
	public final boolean notificationsEnabled;
	public final boolean exactAlarmAllowed;

	public PermissionDialog(Context context) {
		// Defaults make the settings button open notification settings.
		this(context, false, true);
	}

	public PermissionDialog(Context context, boolean notificationsEnabled, boolean exactAlarmAllowed) {
		this.dialog = new Dialog(context);
		this.context = context;
		this.notificationsEnabled = notificationsEnabled;
		this.exactAlarmAllowed = exactAlarmAllowed;
	}

	public void showPermission(boolean animated) {
		// The context must be an Activity, and showPermission should run once per instance, as the
		// Dialog comes from the constructor.
		if (!((Activity) this.context).isFinishing()) {
			this.dialog.requestWindowFeature(1);
			this.dialog.setContentView(ViewIds.dialog_permission);
			this.setupWindow();
			LinearLayout permissionsBtn = this.dialog.findViewById(ResourceIds.settings_button);
			permissionsBtn.setOnClickListener(this::onSettingsClick);
			LinearLayout closeBtn = this.dialog.findViewById(ResourceIds.close_button);
			closeBtn.setOnClickListener(this::onCloseClick);
			this.dialog.setOnCancelListener(this::onDialogCancelled);
			if (animated) {
				this.showWithAnimation();
			} else {
				this.dialog.show();
			}

		}
	}

	public final void onSettingsClick(View view) {
		// The slide-out starts before the settings screen opens.
		this.dismissWithAnimation();

		try {
			if (!this.notificationsEnabled) {
				AppUtils.openNotificationSettings(this.context);
			} else if (!this.exactAlarmAllowed) {
				// Opens the platform screen for granting exact alarms, aimed at this app through a
				// package: URI. When both flags are true, no screen opens.
				Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:" + this.context.getPackageName()));
				this.context.startActivity(intent);
			}
		} catch (Exception ignored) {
		}

	}

	public final void onCloseClick(View view) {
		this.dismissWithAnimation();
	}

	public final void onDialogCancelled(DialogInterface dialog) {
		this.dismissWithAnimation();
	}
}
