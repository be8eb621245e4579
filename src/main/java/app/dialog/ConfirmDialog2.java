/*
 * Confirmation dialog with a confirm and a cancel button that reports to one ConfirmCallback, held
 * in a lazily created ListenerHolder. setCallback can be called before or after showConfirm,
 * because the listeners read the holder only when they fire.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import app.core.ClickBinder;
import app.res.ResourceIds;
import app.res.ViewIds;

public class ConfirmDialog2 extends BaseDialog {
	public final Context context;
	public ListenerHolder listenerHolder;

	public ConfirmDialog2(Context context) {
		// The Dialog is made once here, and showConfirm requests a window feature on it, which the
		// platform allows only before content is set, so showConfirm is meant to run once per
		// instance.
		this.dialog = new Dialog(context);
		this.context = context;
	}

	public final ListenerHolder ensureListenerHolder() {
		if (this.listenerHolder != null) {
			return this.listenerHolder;
		} else {
			this.listenerHolder = new ListenerHolder();
			return this.listenerHolder;
		}
	}

	public void setCallback(ConfirmCallback callback) {
		ensureListenerHolder().callback = callback;
	}

	public void showConfirm(boolean animated) {
		// The context must be an Activity or this cast throws ClassCastException.
		if (!((Activity) this.context).isFinishing()) {
			this.dialog.requestWindowFeature(1);
			this.dialog.setContentView(ViewIds.dialog_confirm_ok);
			this.setupWindow();
			// Cancelling, for example with the back key, also calls onConfirm, and it does not run
			// the slide-out.
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (ConfirmDialog2.this.listenerHolder != null && ConfirmDialog2.this.listenerHolder.callback != null) {
						ConfirmDialog2.this.listenerHolder.callback.onConfirm();
					}

				}
			});
			LinearLayout confirmBtn = this.dialog.findViewById(ResourceIds.confirm_button);
			(new ClickBinder(confirmBtn, true)).bind(new ClickBinder.ClickListener() {
				public boolean onClick(View view) {
					if (ConfirmDialog2.this.listenerHolder != null && ConfirmDialog2.this.listenerHolder.callback != null) {
						ConfirmDialog2.this.listenerHolder.callback.onConfirm();
					}

					// The callback runs before the exit animation starts.
					ConfirmDialog2.this.dismissWithAnimation();
					return false;
				}
			});
			LinearLayout cancelBtn = this.dialog.findViewById(ResourceIds.confirm_cancel_button);
			(new ClickBinder(cancelBtn, true)).bind(new ClickBinder.ClickListener() {
				public boolean onClick(View view) {
					ConfirmDialog2.this.dismissWithAnimation();
					return false;
				}
			});
			// Without animation the panel and backdrop simply appear at their layout positions.
			if (animated) {
				this.showWithAnimation();
			} else {
				this.dialog.show();
			}

		}
	}

	public interface ConfirmCallback {
		void onConfirm();
	}

	public static class ListenerHolder {
		public ConfirmCallback callback;

		public ListenerHolder() {
		}
	}
}
