/*
 * Shows a confirmation dialog whose title is filled from ChallengeData stats, with two buttons and
 * a back-cancel that all report to one ConfirmListener kept in a lazily created holder. display
 * builds the content on the current dialog and shows it, animated when reached through showDialog.
 * The dismiss callback closes a showing dialog and, unless the activity is finishing, swaps in a
 * fresh Dialog and displays it again without animation, so the confirmation comes back.
 */
package app.challenge.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.norvotix.widgets.textview.TextViewCustom;

import app.core.ClickBinder;
import app.dialog.BaseDialog;
import app.dialog.DismissCallback;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

public class ConfirmDialog extends BaseDialog {

    /**
     * Cast to Activity in display and in the dismiss callback, so a context that is not an
     * Activity throws ClassCastException there.
     */
    public final Context context;

    public static class ListenerHolder {
        public ConfirmListener listener;
    }

    public ListenerHolder resultFragment;

    public interface ConfirmListener {
        void onDecline();
        void onAccept();
    }

    public ConfirmDialog(Context activityContext) {
        this.context = activityContext;
        this.dialog = new Dialog(activityContext);
    }

    public DismissCallback createDismissCallback() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();

                if (!((Activity) context).isFinishing()) {
                    dialog = new Dialog(context);
                    display(false);
                }
            }
        };
    }

    /**
     * Returns the kept holder or creates one, so setResultListener works before display and later
     * calls replace the listener in the same holder.
     */
    public ListenerHolder ensureResultFragment() {
        ListenerHolder holder = resultFragment;
        if (holder != null) return holder;
        return resultFragment = new ListenerHolder();
    }

    public void setResultListener(ConfirmListener listener) {
        ListenerHolder holder = ensureResultFragment();
        holder.listener = listener;
    }

    public void showDialog() {
        display(true);
    }

    public void display(boolean animate) {
        if (context == null || ((Activity) context).isFinishing()) return;

        // requestWindowFeature must come before setContentView on a Dialog; the dismiss callback
        // makes a new Dialog before redisplaying, so the order holds there too.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ViewIds.g0);
        setupWindow();

        // getStats must return at least two entries; the first two fill the title string's
        // placeholders, and the result is set as HTML.
        String[] stats = new ChallengeData().getStats();

        View submit = dialog.findViewById(ResourceIds.ci);
        View cancel = dialog.findViewById(ResourceIds.o8);
        TextViewCustom title = dialog.findViewById(ResourceIds.sg);

        title.setTextHtml(context.getResources().getString(StringIds2.ti, stats[0], stats[1]));

        new ClickBinder(submit, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                // The ResourceIds.ci view reports onDecline and the ResourceIds.o8 view reports
                // onAccept; each dismisses first and skips the call when no listener is set.
                dismissWithAnimation();
                if (resultFragment != null && resultFragment.listener != null)
                    resultFragment.listener.onDecline();
                return false;
            }
        });

        new ClickBinder(cancel, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                dismissWithAnimation();
                if (resultFragment != null && resultFragment.listener != null)
                    resultFragment.listener.onAccept();
                return false;
            }
        });

        // Cancelling the dialog reports onAccept, the same as the o8 view, but without
        // dismissWithAnimation.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (resultFragment != null && resultFragment.listener != null)
                    resultFragment.listener.onAccept();
            }
        });

        if (animate) {
            showWithAnimation();
        } else {
            dialog.show();
        }
    }
}
