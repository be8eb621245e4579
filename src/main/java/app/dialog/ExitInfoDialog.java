/*
 * Builds a title-less dialog with contact, website and close rows, and reports user-driven
 * dismissals to an optional listener. The constructor only creates the Dialog; showDialog inflates
 * the layout, wires the rows and the cancel handler, then shows it plainly or with the base
 * class's animation. The contact and website rows close the dialog, which notifies the listener,
 * before starting their action.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.res.ResourceIds;
import app.res.ViewIds;

import com.norvotix.utils.AppLinkHelper;

public class ExitInfoDialog extends BaseDialog {
    public final Context context;
    public final DismissListener listener;

    public interface DismissListener {
        void onDismiss();
    }

    public ExitInfoDialog(Context context, DismissListener listener) {
        this.dialog = new Dialog(context);
        this.context = context;
        this.listener = listener;
    }

    public void showDialog(boolean slideFromRight) {
        // The context must be an Activity or this cast throws; nothing is shown while that
        // activity is finishing.
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.exitInfoDialog);
            setupWindow();

            ((LinearLayout) dialog.findViewById(ResourceIds.contactButton)).setOnClickListener(this::onContactClicked);
            ((LinearLayout) dialog.findViewById(ResourceIds.websiteButton)).setOnClickListener(this::onWebsiteClicked);
            ((LinearLayout) dialog.findViewById(ResourceIds.closeButton)).setOnClickListener(this::onCloseClicked);

            dialog.setOnCancelListener(this::onCancel);

            if (slideFromRight) {
                showWithAnimation();
            } else {
                dialog.show();
            }
        }
    }

    private void onContactClicked(View v) {
        dismissDialog();
        new AppLinkHelper(context).contactSupport(context);
    }

    private void onWebsiteClicked(View v) {
        dismissDialog();
        try {
            // Any failure to start the viewer, such as no app handling the link, is swallowed
            // after the dialog has already closed.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/")));
        } catch (Exception ignored) {
        }
    }

    public final void onCloseClicked(View v) {
        dismissDialog();
    }

    public final void onCancel(DialogInterface dialog) {
        // A back press or outside tap only animates the dismissal; unlike dismissDialog, the
        // listener is not told.
        dismissWithAnimation();
    }

    public final void dismissDialog() {
        if (listener != null) {
            listener.onDismiss();
        }
        dismissWithAnimation();
    }
}
