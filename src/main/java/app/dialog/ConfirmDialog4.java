/*
 * Shows a confirmation prompt whose warning text names the current language twice, and forwards
 * its two buttons and cancellation to callback slots. setListener stores the same callback in both
 * slots, so the left button reaches onCancel while the right button or a cancel reaches onConfirm.
 * createShowTask returns a callback that dismisses a showing dialog and, unless the Activity is
 * finishing, builds and shows a fresh Dialog. The context must be an Activity, as it is cast
 * before showing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

public class ConfirmDialog4 extends BaseDialog {

    public interface Callback {
        boolean onConfirm();

        boolean onCancel();
    }

    public final Context context;
    public CallbackHolder holder;

    /**
     * Separate slots allow a different callback per button, though setListener fills both with
     * one.
     */
    public static class CallbackHolder {
        public Callback leftListener;
        public Callback rightListener;
    }

    public ConfirmDialog4(Context context) {
        this.dialog = new Dialog(context);
        this.context = context;
    }

    private void dismissInternal() {
        dialog.dismiss();
    }

    /**
     * Each run replaces the field with a new Dialog so the title feature can be requested before
     * content is set.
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
                    showDialog();
                }
            }
        };
    }

    public CallbackHolder getHolder() {
        if (holder != null) return holder;
        return holder = new CallbackHolder();
    }

    public void setListener(Callback listener) {
        getHolder().leftListener = listener;
        getHolder().rightListener = listener;
    }

    public void showDialog() {
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_confirm);

            // Cancelling by back press or outside touch calls onConfirm, not onCancel.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (holder != null && holder.rightListener != null) {
                        holder.rightListener.onConfirm();
                    }
                }
            });


            setupWindow();

            // The language name fills both placeholders of the warning format string.
            String currLang = new DefaultLanguageProvider().getLanguageName(context);

            TextView tvWarning = dialog.findViewById(ResourceIds.warning_text);
            tvWarning.setText(context.getResources().getString(StringIds2.warning_format, currLang, currLang));


            LinearLayout btnOpenCancel = dialog.findViewById(ResourceIds.left_button);
            LinearLayout btnOpenOk = dialog.findViewById(ResourceIds.right_button);

            new ClickBinder(btnOpenCancel, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    // Dismissal starts before the callback is notified; the boolean each callback
                    // returns is ignored.
                    dismissWithAnimation();
                    if (holder != null && holder.leftListener != null) {
                        holder.leftListener.onCancel();
                    }
                    return false;
                }
            });

            new ClickBinder(btnOpenOk, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    dismissWithAnimation();
                    if (holder != null && holder.rightListener != null) {
                        holder.rightListener.onConfirm();
                    }
                    return false;
                }
            });

            // Always animated, so dialogs rebuilt by createShowTask animate as well.
            showWithAnimation();
        }
    }
}
