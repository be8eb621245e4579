/*
 * Shows a full-screen update prompt only while the device has a network connection, and can reopen
 * it with the same mode. show(mode) stores the mode, builds the Dialog and a ConfirmDialog, and
 * wires the update button. That button hides the prompt and, unless the app is locked or the mode
 * is 2, opens the confirmation. Confirming posts a purchase event and an analytics event after one
 * second. Every dismissal of the prompt notifies the optional Callback held in a lazily created
 * ListenerHolder, and dismiss() rebuilds it from the stored mode.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.billing.PurchaseEvent;
import app.core.ClickBinder;
import db.AnalyticsEvent;
import org.greenrobot.eventbus.EventBus;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.StyleIds;
import app.res.ViewIds;
import com.norvotix.utils.AppUtils;

public class UpdateDialogController {

    public interface Callback {
        void onAction();
    }
    public ListenerHolder listener;

    public void setListener(Callback callback) {
        ensureListener().callback = callback;

    }

    public static class ListenerHolder {
        public Callback callback;

    }

    public ListenerHolder ensureListener() {
        if (listener == null) {
            listener = new ListenerHolder();
        }
        return listener;
    }


    public final Context context;
    public Dialog dialog;
    public Configuration savedConfig;

    /**
     * Remembers the last mode given to show(), so dismiss() can rebuild the same prompt.
     */
    public int mode;
    public ConfirmDialog updater;

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public UpdateDialogController(Context context) {
        this.context = context;
    }

    /**
     * After closing the current dialog, this shows a new one with the stored mode. The close also
     * runs the dismiss listener, so the callback fires before the rebuild.
     */
    public void dismiss() {
        if (context == null || dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            this.dialog.dismiss();
        }

          show(mode);
    }

    /**
     * updater must already exist; show() creates it before the update button can be pressed. The
     * callback is set after the dialog is shown, and both handlers return false.
     */
    public final void showConfirm(Context mContext) {
        Resources resources = mContext.getResources();

        updater.show(

                resources.getString(StringIds2.update_confirm_title),
                resources.getString(StringIds2.update_confirm_message),
                resources.getString(StringIds2.update_confirm_positive),
                resources.getString(StringIds2.update_confirm_negative),
                true
        );
        updater.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public boolean onConfirm() {
                // The two events are posted on the default EventBus one second after confirmation,
                // on the looper of the thread that confirmed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new PurchaseEvent(0L, 2, 0, -1));
                        EventBus.getDefault().post(new AnalyticsEvent(18));
                    }
                }, 1000);
                return false;
            }

            @Override
            public boolean onCancel() {
                return false;
            }
        });
    }

    /**
     * The window animation style is set before every show or dismiss. BadTokenException, thrown
     * when the window's token is no longer valid, is caught and ignored, so no dialog change
     * happens in that case.
     */
    public void setDialogVisible(boolean visibility, Dialog this_dialog) {
        try {
            if (this_dialog != null && (this_dialog.getWindow() != null) && (this_dialog.getWindow().getDecorView() != null)) {
                if (this_dialog.getWindow() != null) {
                    this_dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
                }
                if (visibility) {
                    this_dialog.show();
                } else {
                    this_dialog.dismiss();
                }
            }
        } catch (WindowManager.BadTokenException e) {
        }
    }

    public void show( int mode) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        this.mode = mode;

        // A network type of 0 skips building the dialog entirely.
        if (AppUtils.getNetworkType(context) != 0) {

            // A copy of the current configuration is taken before inflating, and it is reapplied
            // at the end of show().
            savedConfig = new Configuration(context.getResources().getConfiguration());

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_update);
            if (dialog.getWindow() != null) {
                // The transparent background and MATCH_PARENT layout make the dialog cover the
                // whole window.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                final View btnUpdate = dialog.findViewById(ResourceIds.update_button);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null && listener.callback != null) {
                            listener.callback.onAction();
                        }
                    }
                });

                new ClickBinder(btnUpdate, true).bind(new ClickBinder.ClickListener() {
                    @Override
                    public boolean onClick(View view) {
                        setDialogVisible(false, dialog);
                        // Mode 2 and the locked state both close the prompt without asking for
                        // confirmation.
                        if (!AppUtils.isLocked(context) && (mode != 2)) {
                            showConfirm(context);
                        }

                        return false;
                    }
                });

                // A new ConfirmDialog is made on every show, so showConfirm always uses the one
                // tied to the current context.
                updater = new ConfirmDialog(context);
                setDialogVisible(true, this.dialog);
            }

        }

        context.getResources().updateConfiguration(savedConfig, null);


    }


}
