/*
 * Shows a two-button prompt whose first button and cancellation save a per-mode state in app
 * preferences, and notifies one optional callback from every exit. showDialog inflates the layout,
 * wires the handlers and shows the window. createShowTask returns a callback that dismisses a
 * showing dialog and, unless the Activity is finishing, builds a fresh Dialog shown without
 * animation. Handlers read the lazily created holder when they fire, so a listener set after
 * showing still counts. The context must be an Activity, as it is cast before showing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.core.ClickBinder;
import app.onboarding2.OnboardingOffer;
import app.res.ResourceIds;
import app.res.ViewIds;
import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

public class ActionDialog extends BaseDialog {

    public interface Callback {
        void onAction();
    }

    public final Context context;
    public CallbackHolder holder;
    /**
     * Key passed to setRateAppStateFor; a mode of 100 also sets the general rate-app state.
     */
    public final int mode;

    public static class CallbackHolder {
        public Callback listener;
    }

    public ActionDialog(Context context, int mode) {
        this.dialog = new Dialog(context);
        this.context = context;
        this.mode = mode;
    }

    private void dismissInternal() {
        dialog.dismiss();
    }

    /**
     * Each run puts a new Dialog in the field so showDialog can request the title feature again
     * before setting content.
     */
    public DismissCallback createShowTask() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {
                if (dialog != null && dialog.isShowing()) {
                    dismissInternal();
                }

                if (!((Activity) context).isFinishing()) {
                    dialog = new Dialog(context);
                    showDialog(false);
                }
            }
        };
    }

    public final CallbackHolder getListenerHolder() {
        // Null until first requested here or through setListener; every handler skips the callback
        // while the holder is null.
        if (holder != null) return holder;
        return holder = new CallbackHolder();
    }

    /**
     * Sign-in screens log a rate-app event first; the shared exit handling runs for every context.
     */
    public final void trackDialogExit() {
        if (context instanceof SignInActivity) {
            ((SignInActivity) context).logRateApp("Dialog");
        }
        AppUtils.handleDialogExit(context);
    }

    public void setListener(Callback listener) {
        getListenerHolder().listener = listener;
    }

    public void showDialog(boolean animate) {
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_action);

            setupWindow();

            final LinearLayout btnOpenCancel = dialog.findViewById(ResourceIds.second_button);
            final LinearLayout btnOpenRate = dialog.findViewById(ResourceIds.first_button);

            // Back press or outside touch saves the same state as the first button but skips the
            // offer postponement and trackDialogExit.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AppPreferences.setRateAppStateFor(context, mode);

                    if (mode == 100) {
                        AppPreferences.setRateAppState(context);
                    }

                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                }
            });

            // This button records no rate state; it only notifies, dismisses and runs exit
            // tracking.
            new ClickBinder(btnOpenCancel, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                    dismissWithAnimation();
                    trackDialogExit();
                    return false;
                }
            });

            // Notifies and starts dismissing before saving state, and never calls trackDialogExit.
            new ClickBinder(btnOpenRate, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                    dismissWithAnimation();

                    AppPreferences.setRateAppStateFor(context, mode);

                    if (mode == 100) {
                        AppPreferences.setRateAppState(context);
                    }

                    // ten days in milliseconds
                    new OnboardingOffer().postponeOffer(context, 864000000L);

                    return false;
                }
            });

            // createShowTask passes false, so rebuilt dialogs appear at once.
            if (animate) {
                showWithAnimation();
            } else {
                dialog.show();
            }
        }
    }
}
