/*
 * Shows a dialog telling the user how many coins their referrals earned and lets them act on it.
 * The constructor creates the Dialog, and show() fills it and then displays it. The title's coin
 * total is a per-invite amount times the stored referral count. Pressing the refer button or
 * cancelling the dialog both notify the optional Callback through a lazily created ListenerHolder.
 * createCallback() supplies a DismissCallback that closes the current dialog and rebuilds it on a
 * fresh Dialog.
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
import com.norvotix.utils.AppPreferences;

public class CoinsDialog  extends BaseDialog {

    public final Context context;

    public CoinsDialog(Context context) {
        dialog = new Dialog(context);
        this.context = context;
    }

    public interface Callback {
        void onAction();
    }
    public ListenerHolder listener;

    /**
     * The holder is created on demand, so a callback can be set before anything else touches the
     * listener.
     */
    public void setListener(Callback callback) {
        ensureListener().callback = callback;

    }

    public static class ListenerHolder {
        public Callback callback;

    }



    public ListenerHolder ensureListener(){
        if(listener == null){
            listener = new ListenerHolder();
        }
        return listener;
    }



    /**
     * The context must be an Activity, because it is cast for the isFinishing check.
     * requestWindowFeature has to run before setContentView, so show() works only once per Dialog
     * instance.
     */
    public void show(boolean withAnim) {

        if (!((Activity) context).isFinishing()) {

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_coins);

            setupWindow();

            // The string from getLanguage is parsed as an integer; a non-numeric value makes
            // parseInt throw NumberFormatException. The total is a plain product: with 5 coins per
            // invite and 3 invites, the title shows 15 and 3.
            int coinsPerInvite = Integer.parseInt(new DefaultLanguageProvider().getLanguage(context));
            int invites = AppPreferences.getReferredCount(context);
            int coins = coinsPerInvite * invites;

            TextView title = dialog.findViewById(ResourceIds.coins_title);
            title.setText(context.getResources().getString(StringIds2.coins_earned_format, String.valueOf(coins), String.valueOf(invites)));

            LinearLayout refere_btn = dialog.findViewById(ResourceIds.refer_button);
            new ClickBinder(refere_btn, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    // The referral count is cleared before the callback runs, so the callback sees
                    // the reset value.
                    AppPreferences.resetReferredCount(context);
                    if (listener != null && listener.callback != null){
                        listener.callback.onAction();
                    }
                    dismissWithAnimation();
                    return false;
                }
            });

            // Cancelling with back or an outside tap notifies the same callback as the refer
            // button but leaves the referral count untouched.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null && listener.callback != null){
                        listener.callback.onAction();
                    }
                }
            });


            if (withAnim) {
                showWithAnimation();
            } else {
                dialog.show();
            }

        }


    }

    public DismissCallback createCallback() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {
                if (dialog != null && dialog.isShowing()) {
                    hide();
                }
                if (((Activity) context).isFinishing()) {
                    return;
                }
                // A new Dialog is needed because show() requests a window feature, and that must
                // happen before content is set.
                dialog = new Dialog(context);
                show(false);
            }
        };
    }

    public void hide(){
        dialog.dismiss();
    }


}
