/*
 * Shows a two-button confirmation dialog and reports the outcome to a ChoiceListener. Both buttons
 * go through dismissAndNotify, which sets dismissNotified before calling onDismiss, so the
 * window's own dismiss listener does not report it a second time. A back press or outside tap
 * cancels the dialog; Android's cancel also dismisses it, and because the flag is still false
 * there, the dismiss listener reports onDismiss. Confirm also closes course fragments when the
 * context is a MainActivity and then calls onConfirm, so listeners see onDismiss before onConfirm.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.norvotix.activities.MainActivity;

import app.res.ResourceIds;
import app.res.ViewIds;

public class ChoiceDialog extends BaseDialog {
    public interface ChoiceListener {
        void onConfirm();

        void onDismiss();
    }

    private final Context context;
    private final ChoiceListener listener;
    /**
     * Set by the button paths so the dismiss listener registered in show skips its own onDismiss
     * call.
     */
    private boolean dismissNotified;

    public ChoiceDialog(Context context, final ChoiceListener listener) {
        dialog = new Dialog(context);
        this.context = context;
        this.listener = listener;
    }

    private void dismissAndNotify() {
        // Set before dismissing, so the dismiss listener already sees it when the window closes.
        this.dismissNotified = true;
        if (this.listener != null) {
            this.listener.onDismiss();
        }

        dismissWithAnimation();
    }

    private void onDismissClicked(View view) {
        dismissAndNotify();
    }

    private void onConfirmClicked(View view) {
        dismissAndNotify();

        if (this.context instanceof MainActivity) {
            ((MainActivity) this.context).closeCoursesFragments(true);
        }

        if (this.listener != null) {
            this.listener.onConfirm();
        }
    }

    private void onCancelled(DialogInterface dialogInterface) {
        dismissWithAnimation();
    }

    public void show(boolean animation) {
        // The context must be an Activity, or the cast fails; nothing is shown once that activity
        // is finishing.
        if (!((Activity) context).isFinishing()) {
            // The no-title feature has to be requested before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_choice);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null && !dismissNotified) {
                        listener.onDismiss();
                    }
                }
            });

            setupWindow();

            LinearLayout dismiss = dialog.findViewById(ResourceIds.dismiss_button);
            dismiss.setOnClickListener(view -> onDismissClicked(view));

            LinearLayout confirm = dialog.findViewById(ResourceIds.accept_button);
            confirm.setOnClickListener(view -> onConfirmClicked(view));

            dialog.setOnCancelListener(dialogInterface -> {
                onCancelled(dialogInterface);
            });

            if (animation) {
                showWithAnimation();
            } else {
                dialog.show();
            }
        }
    }
}
