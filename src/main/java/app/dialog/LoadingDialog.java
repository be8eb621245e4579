/*
 * Shows a full-screen, transparent loading dialog after an optional delay and removes it on
 * request. showDelayed posts one Runnable to a Handler. While handler and showRunnable are
 * non-null, a show counts as pending or done, so further calls are ignored until dismiss clears
 * both. dismiss removes a Runnable that has not yet run, so an early dismiss keeps the dialog from
 * appearing, and it closes the dialog if it is showing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.utils.AppUtils;

import app.core.ClickBinder;
import app.res.ResourceIds;
import app.res.ViewIds;

/**
 * Loading dialog with a fading background and a Lottie loader.
 */
public class LoadingDialog {

    /**
     * Created only when the Runnable runs, so it stays null while a delayed show is pending.
     */
    private Dialog dialog;

    private Handler handler;
    private Runnable showRunnable;

    /**
     * Read when the Runnable runs, so disableProgress still takes effect if it is called before
     * the delay ends.
     */
    private boolean showProgress = true;

    public void dismiss() {
        if (handler != null && showRunnable != null) {
            handler.removeCallbacks(showRunnable);
        }

        // Clearing both lets a later showDelayed schedule a new dialog on the same instance.
        handler = null;
        showRunnable = null;

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            String message = "dialog: " + e.getMessage();
        }
    }

    public void disableProgress() {
        showProgress = false;
    }

    public void show(final Context context) {
        // A delay of 0 still posts to the handler, so the dialog appears on a later pass of the
        // message loop, not during this call.
        showDelayed(context, 0);
    }

    public void showDelayed(final Context context, long delay) {
        if (handler == null && showRunnable == null) {
            // new Handler() binds to the calling thread's Looper, so showDelayed has to run on a
            // thread that has one.
            handler = new Handler();

            showRunnable = new Runnable() {
                public void run() {
                    // The activity may have finished during the delay; in that case nothing is
                    // shown.
                    if (context != null && !((Activity) context).isFinishing()) {
                        dialog = new Dialog(context);
                        if (dialog.getWindow() != null) {
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(ViewIds.dialog_loading);
                            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                            ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            dialog.getWindow().setLayout(params.width, params.height);

                            View fade = dialog.findViewById(ResourceIds.background_view);
                            if (fade != null) {
                                // Alpha jumps to 0 and then fades to 1 over 360 ms, so the
                                // background fades in on each show.
                                fade.animate().alpha(0).setDuration(0).start();
                                fade.animate().alpha(1).setDuration(360).start();
                                fade.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dismiss();
                                    }
                                });
                            }

                            View loadingContainer = dialog.findViewById(ResourceIds.close_button);
                            if (showProgress) {
                                new ClickBinder(loadingContainer, true).setClickListener(new ClickBinder.ClickListener() {
                                    @Override
                                    public boolean onClick(View v) {
                                        dismiss();

                                        return false;
                                    }
                                });
                            } else {
                                // With progress disabled the close control is hidden, so a tap on
                                // the background is the only way to close the dialog.
                                loadingContainer.setVisibility(View.GONE);
                            }

                            LottieAnimationView lottieAnimationView = dialog.findViewById(ResourceIds.loading_animation);
                            if (lottieAnimationView != null) {
                                // The animation asset follows the dark-mode setting at the moment
                                // the dialog is shown.
                                String jsonName = AppUtils.isDarkMode(context) ? "loading_data_general_dark.json" : "loading_data_general.json";

                                lottieAnimationView.setAnimation(jsonName);
                                lottieAnimationView.playAnimation();
                            }

                            dialog.show();
                        }
                    }
                }
            };

            handler.postDelayed(showRunnable, delay);
        }
    }
}
