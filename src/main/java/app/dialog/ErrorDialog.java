package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import app.res.R;

/**
 * One-button message dialog: a title, a message (simple HTML) and a close button. The listener
 * hears every close by the user: the button, back, or a backdrop touch.
 */
public class ErrorDialog extends BaseDialog {

    public interface InfoListener {
        void onDismissed();
    }

    public InfoListener listener;
    public Context context;
    public String title, message, button;

    public void setListener(InfoListener listener) {
        this.listener = listener;
    }

    public void show(Context context, String title, String message) {
        showWithButton(context, title, message, null);
    }

    public void showMessage(Context context, String title, String message) {
        show(context, title, message);
    }

    public void showDialog(Context context, String title, String message) {
        show(context, title, message);
    }

    /**
     * A null button text keeps the layout's default label. Nothing is shown while the activity
     * is finishing.
     */
    public void showWithButton(Context context, String title, String message, String button) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        this.context = context;
        this.title = title;
        this.message = message;
        this.button = button;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        setupWindow();

        ((TextView) dialog.findViewById(R.id.error_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.error_message)).setText(message == null ? "" : Html.fromHtml(message, 0));
        TextView close = dialog.findViewById(R.id.error_button);
        if (button != null) {
            close.setText(button);
        }
        close.setOnClickListener(v -> dismissWithAnimation());
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismissed();
            }
        });

        showWithAnimation();
    }

    /**
     * Closes the window without telling the listener and shows the same texts again.
     */
    public DismissCallback createShowTask() {
        return () -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
            showWithButton(context, title, message, button);
        };
    }
}
