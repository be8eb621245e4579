/*
 * Shows a simple information dialog whose only control, a back button, dismisses it with the
 * animation.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.core.ClickBinder;
import app.res.ResourceIds;
import app.res.ViewIds;

public class InfoDialog extends BaseDialog {
    private final Context context;

    public InfoDialog(Context context) {
        dialog = new Dialog(context);
        this.context = context;
    }

    public void show() {
        // The context must be an Activity; nothing is shown once that activity is finishing.
        if (!((Activity) context).isFinishing()) {
            // The title feature is requested before setContentView, as Android requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_info);

            setupWindow();

            LinearLayout back = dialog.findViewById(ResourceIds.back_button);
            new ClickBinder(back, true).setClickListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View v) {
                    dismissWithAnimation();
                    return false;
                }
            });

            showWithAnimation();
        }
    }
}
