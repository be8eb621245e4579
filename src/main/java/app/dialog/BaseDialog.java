/*
 * Base for full-screen dialogs that slide a main panel up from below while fading a backdrop in,
 * and reverse both before closing. A subclass puts a Dialog in the dialog field and sets a content
 * view holding back_layout and main_layout. It then calls setupWindow and shows the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.norvotix.utils.AppUtils;

import app.res.ResourceIds;

public abstract class BaseDialog {
	public Dialog dialog;
	public final long animDuration = 360L;
	/**
	 * Offset in pixels the panel starts from and leaves to; initSlideDistance replaces it with the
	 * screen height so the panel starts fully off screen.
	 */
	public int slideDistance = 2000;
	public boolean dismissOnTouch = true;

	public BaseDialog() {
	}

	public void initSlideDistance(Activity activity) {
		this.slideDistance = AppUtils.getScreenHeight(activity);
	}

	public void showWithAnimation() {
		if (this.dialog != null && !this.dialog.isShowing()) {
			this.dialog.show();
			View back = this.dialog.findViewById(ResourceIds.back_layout);
			View main = this.dialog.findViewById(ResourceIds.main_layout);
			if (main != null) {
				// The zero-duration request places the panel at the offset; the next one slides it
				// back to 0 over animDuration.
				main.animate().translationY((float) this.slideDistance).setDuration(0L).start();
				main.animate().translationY(0.0F).setDuration(animDuration).setInterpolator(new AccelerateDecelerateInterpolator()).start();
			}

			if (back != null) {
				back.animate().alpha(0.0F).setDuration(0L).start();
				back.animate().alpha(1.0F).setDuration(animDuration).start();
			}

		}
	}

	public void dismissWithAnimation() {
		if (this.dialog != null) {
			View back = this.dialog.findViewById(ResourceIds.back_layout);
			View main = this.dialog.findViewById(ResourceIds.main_layout);
			if (main != null) {
				main.animate().translationY((float) this.slideDistance).setDuration(animDuration).setInterpolator(new AccelerateDecelerateInterpolator()).start();
			}

			if (back != null) {
				back.animate().alpha(0.0F).setDuration(animDuration).start();
			}

			// Dismiss once the slide-out animation has finished
			Handler handler = new Handler();
			// A Handler built this way binds to the calling thread's looper, so this method must
			// run on a thread that has one, normally the main thread.
			handler.postDelayed(new Runnable() {
				public void run() {
					// The field is read when the delay runs out, not when it was posted; any
					// exception from dismiss is dropped.
					if (BaseDialog.this.dialog != null) {
						try {
							BaseDialog.this.dialog.dismiss();
						} catch (Exception ignored) {
						}
					}

				}
			}, animDuration);
		}
	}

	public void setupWindow() {
		if (this.dialog != null) {
			if (this.dialog.getWindow() != null) {
				// Clears the dim-behind flag, makes the window transparent and stretches it to
				// match the parent both ways, so back_layout serves as the full-screen backdrop.
				this.dialog.getWindow().clearFlags(2);
				this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				this.dialog.getWindow().setLayout(-1, -1);
			}

			View backLayout = this.dialog.findViewById(ResourceIds.back_layout);
			if (backLayout != null) {
				backLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Read at tap time, so setDismissOnTouch still works after setupWindow has
						// run.
						if (BaseDialog.this.dismissOnTouch) {
							BaseDialog.this.dismissWithAnimation();
						}

					}
				});
			}

		}
	}

	public void showAnimated() {
		showWithAnimation();
	}

	public void dismissDialog() {
		dismissWithAnimation();
	}

	public void setDismissOnTouch(boolean dismissOnTouch) {
		this.dismissOnTouch = dismissOnTouch;
	}
}
