/*
 * Shows a message naming the current language with a single keep button, requests promo
 * permissions while building, and reports both the button and cancellation to one optional
 * callback. createShowTask returns a callback that dismisses a showing dialog and, unless the
 * Activity is finishing, shows a fresh Dialog without animation. The callback sits in a lazily
 * created holder that handlers read when they fire. The context must be an Activity, as it is cast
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

import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;
import app.core.PromoPermissions;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;
import com.norvotix.widgets.textview.TextViewCustom;

public class MessageDialog extends BaseDialog {

    public interface Callback {
        void onAction();
    }

    public final Context context;
    public CallbackHolder holder;

    public static class CallbackHolder {
        public Callback listener;
    }

    public MessageDialog(Context context) {
        this.dialog = new Dialog(context);
        this.context = context;
    }

    public void hideDialog() {
        dialog.dismiss();
    }

    /**
     * Each run gets a new Dialog so the title feature can be requested before content is set
     * again.
     */
    public DismissCallback createShowTask() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {
                if (dialog != null && dialog.isShowing()) {
                    hideDialog();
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

    public void setListener(Callback listener) {
        getHolder().listener = listener;
    }

    public void showDialog(boolean animate) {
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_message);

            setupWindow();
            String currLang = new DefaultLanguageProvider().getLanguageName(context);

            ((TextViewCustom) dialog.findViewById(ResourceIds.message_text)).setText(context.getResources().getString(StringIds2.message_format, currLang));

            LinearLayout btnKeepAppOpen = dialog.findViewById(ResourceIds.keep_button);

            // Runs on every showDialog call, including each rebuild, before any button is pressed.
            new PromoPermissions().requestPermissions(context);

            // Notifies before dismissing, so the callback runs while the dialog is still showing.
            new ClickBinder(btnKeepAppOpen, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                    dismissWithAnimation();
                    return false;
                }
            });


            // Back press or outside touch reaches the same onAction as the button, so the callback
            // cannot tell them apart.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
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
