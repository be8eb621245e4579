/*
 * Shows a two-button confirmation dialog over an Activity and reports the choice through an
 * optional callback. The constructor creates the Dialog, and show then builds the layout, wires
 * the buttons and the cancel listener, and displays it either plainly or animated. Declining,
 * tapping the close image and cancelling all dismiss the dialog and also close the host Activity,
 * while accepting only dismisses it. Because the listeners read the holder at click time,
 * setCallback works whether it is called before or after show.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.norvotix.activities.baseGames.AbstractActivity;

import app.res.ResourceIds;
import app.res.ViewIds;

public class ConfirmDialog3 extends BaseDialog {

    /**
     * Created lazily by ensureHolder and left null until then, so each click listener checks both
     * the holder and its callback before calling it.
     */
    private CallbackHolder holder;
    private final Context context;

    public ConfirmDialog3(Context context) {
        dialog = new Dialog(context);
        this.context = context;
    }

    /**
     * The context passed to the constructor must be an Activity, because it is cast to Activity
     * here and again in close.
     */
    public void show(final boolean anim) {
        // Nothing is built or shown while the host Activity is finishing.
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ResourceIds.dialog_confirm);

            setupWindow();

            View closeIntro = dialog.findViewById(ViewIds.confirm_close_button);
            closeIntro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The decline callback runs before the dialog is dismissed and the host is
                    // closed; the boolean it returns is not read here.
                    if (holder != null && holder.callback != null) {
                        holder.callback.onDecline();
                    }
                    dismissDialog();
                    close();
                }
            });

            // Accepting only notifies the callback and dismisses the dialog, so the host Activity
            // stays open.
            View confirmIntro = dialog.findViewById(ViewIds.confirm_accept_button);
            confirmIntro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder != null && holder.callback != null) {
                        holder.callback.onAccept();
                    }
                    dismissDialog();
                }
            });

            // The close image and the cancel listener below both dismiss the dialog and close the
            // host without calling the callback.
            View closeIntroImage = dialog.findViewById(ViewIds.confirm_close_image);
            closeIntroImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    close();
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissDialog();
                    close();
                }
            });

            if (anim) {
                showAnimated();
            } else {
                dialog.show();
            }
        }
    }

    /**
     * Hosts of type AbstractActivity close through their own closeActivity method; any other
     * Activity is finished directly.
     */
    private void close() {
        if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).closeActivity();
        } else {
            ((Activity) context).finish();
        }
    }

    /**
     * Returns the existing holder, or creates and keeps one the first time it is called.
     */
    @NonNull
    public CallbackHolder ensureHolder() {
        if (holder != null) {
            return holder;
        }

        holder = new CallbackHolder();
        return holder;
    }

    public void setCallback(ConfirmCallback callback) {
        ensureHolder().callback = callback;
    }

    private static class CallbackHolder {
        ConfirmCallback callback;
    }

    /**
     * Receives the user's choice; the returned booleans are ignored by this dialog.
     */
    public interface ConfirmCallback {
        boolean onAccept();

        boolean onDecline();
    }
}
