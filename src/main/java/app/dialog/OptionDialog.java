/*
 * Offers two choices and reports them through a three-method callback whose onCancel also follows
 * each choice. Either button calls its option method, then onCancel, then dismisses with
 * animation; a back press or outside touch calls only onCancel. createShowTask returns a callback
 * that closes a showing dialog and, unless the Activity is finishing, builds and shows a fresh
 * Dialog without animation. The context must be an Activity, as it is cast before showing.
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
import app.res.ResourceIds;
import app.res.ViewIds;

public class OptionDialog extends BaseDialog {

    public interface Callback {
        boolean onFirstOption();

        boolean onSecondOption();

        boolean onCancel();
    }

    public final Context context;
    /**
     * Null until setListener or getHolder creates it; handlers skip the callback while it is null.
     */
    public CallbackHolder holder;

    public static class CallbackHolder {
        public Callback listener;
    }

    public OptionDialog(Context context) {
        this.dialog = new Dialog(context);
        this.context = context;
    }

    /**
     * A showing dialog is closed through the animated dismissal rather than a direct dismiss
     * before the field gets a new Dialog.
     */
    public DismissCallback createShowTask() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {
                if (dialog != null && dialog.isShowing()) {
                    dismissWithAnimation();
                }

                if (!((Activity) context).isFinishing()) {
                    dialog = new Dialog(context);
                    showDialog(false);
                }
            }
        };
    }

    public CallbackHolder getHolder() {
        if (holder != null) return holder;
        return holder = new CallbackHolder();
    }

    /**
     * One callback serves both buttons and cancellation.
     */
    public void setListener(Callback listener) {
        getHolder().listener = listener;
    }

    public void showDialog(boolean animate) {
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_option);

            setupWindow();


            LinearLayout btnFirstOption = dialog.findViewById(ResourceIds.first_button);
            LinearLayout btnSecondOption = dialog.findViewById(ResourceIds.second_button);

            // A cancel reaches onCancel alone, without either option method.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onCancel();
                    }
                }
            });

            new ClickBinder(btnFirstOption, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    // onCancel runs after the chosen option, so code placed in onCancel sees every
                    // close whichever way it happened; the boolean results are ignored.
                    if (holder != null && holder.listener != null) {
                        holder.listener.onFirstOption();
                        holder.listener.onCancel();
                    }
                    dismissWithAnimation();
                    return false;
                }
            });

            new ClickBinder(btnSecondOption, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onSecondOption();
                        holder.listener.onCancel();
                    }
                    dismissWithAnimation();
                    return false;
                }
            });

            // The rebuild path passes false, so only a caller can ask for the animated entrance.
            if (animate) {
                showWithAnimation();
            } else
                dialog.show();
        }
    }
}
