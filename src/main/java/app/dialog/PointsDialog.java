/*
 * Shows the count from AppPreferences.getFlowers in a message, with one button that calls
 * CancelCallback.onCancel2 and then slides the dialog out. createCancelAction gives a
 * DismissCallback that closes the current window and shows a new one.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ClickBinder;
import com.norvotix.utils.AppPreferences;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

public class PointsDialog extends BaseDialog {
	public final Context context;
	public PointsDialog.ListenerHolder listenerHolder;

	public PointsDialog(Context context) {
		this.dialog = new Dialog(context);
		this.context = context;
	}

	// Closes the current dialog and shows it again in a new window
	public DismissCallback createCancelAction() {
		return new DismissCallback() {
			public void onDismiss() {
				// Animates out only when a window is actually showing.
				if (PointsDialog.this.dialog != null && PointsDialog.this.dialog.isShowing()) {
					PointsDialog.this.dismissWithAnimation();
				}

				if (!((Activity) PointsDialog.this.context).isFinishing()) {
					// showPoints requests a window feature, which needs a Dialog with no content
					// yet, so a new one is created before the dialog is reopened without
					// animation.
					PointsDialog.this.dialog = new Dialog(PointsDialog.this.context);
					PointsDialog.this.showPoints(false);
				}

			}
		};
	}

	public final PointsDialog.ListenerHolder ensureListenerHolder() {
		if (this.listenerHolder != null) {
			return this.listenerHolder;
		} else {
			this.listenerHolder = new PointsDialog.ListenerHolder();
			return this.listenerHolder;
		}
	}

	public void setCallback(CancelCallback callback) {
		ensureListenerHolder().callback = callback;
	}

	public void showPoints(boolean animated) {
		if (!((Activity) this.context).isFinishing()) {
			this.dialog.requestWindowFeature(1);
			this.dialog.setContentView(ViewIds.dialog_points);
			this.setupWindow();
			// Cancelling reports through onCancel2 but, unlike the button, does not run the
			// slide-out.
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (PointsDialog.this.listenerHolder != null && PointsDialog.this.listenerHolder.callback != null) {
						PointsDialog.this.listenerHolder.callback.onCancel2();
					}

				}
			});
			LinearLayout main = this.dialog.findViewById(ResourceIds.points_button);
			(new ClickBinder(main, true)).bind(new ClickBinder.ClickListener() {
				public boolean onClick(View view) {
					if (PointsDialog.this.listenerHolder != null && PointsDialog.this.listenerHolder.callback != null) {
						PointsDialog.this.listenerHolder.callback.onCancel2();
					}

					PointsDialog.this.dismissWithAnimation();
					return false;
				}
			});
			// Read at show time, so a reopened dialog shows the current value.
			int pointsCount = AppPreferences.getFlowers(this.context);
			TextView content = this.dialog.findViewById(ResourceIds.points_text);
			content.setText(this.context.getString(StringIds2.points_message, String.valueOf(pointsCount)));
			if (animated) {
				this.showWithAnimation();
			} else {
				this.dialog.show();
			}

		}
	}

	public interface CancelCallback {
		void onCancel2();
	}

	public static class ListenerHolder {
		public PointsDialog.CancelCallback callback;

		public ListenerHolder() {
		}
	}
}
