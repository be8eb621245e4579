/*
 * Shows the end-of-round message in a ConfirmDialog with a single close button, and reports every
 * way of closing it (the button, back or a backdrop touch) to the dismiss listener.
 */
package app.findpairs;

import android.content.Context;

import app.dialog.ConfirmDialog;
import app.res.R;

/**
 * The end of a find-pairs round: every pair found, and the reward it brought.
 */
public class ResultDialog {

    public interface DismissListener {
        void onDismiss();
    }

    public final Context context;
    public DismissListener dismissListener;

    public ResultDialog(Context context) {
        this.context = context;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.show(context.getString(R.string.find_pairs_result_title), context.getString(R.string.find_pairs_result_message, 20, 40),
                context.getString(R.string.find_pairs_result_close), "", true);
        // Setting the callback after showing still works, because the dialog's click handlers read
        // it only when clicked.
        dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public boolean onConfirm() {
                // The close button is the positive one, so it ends the same way as a dismissal,
                // which the default onDismissed routes to onCancel.
                return onCancel();
            }

            @Override
            public boolean onCancel() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                return false;
            }
        });
    }
}
