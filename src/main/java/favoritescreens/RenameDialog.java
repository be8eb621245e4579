package favoritescreens;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;

import app.dialog.BaseDialog;
import app.res.R;

/**
 * Asks for a group's name: a new one, or a new name for a group (shown filled in). OK with a
 * name hands it on; cancel or an empty name hands nothing.
 */
public class RenameDialog extends BaseDialog {
    public final Context context;
    public RenameCallback listener;

    public interface RenameCallback {
        void onNameEntered(String name);
    }

    public RenameDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
    }

    public void setListener(RenameCallback listener) {
        this.listener = listener;
    }

    public void show(String name) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        setupWindow();
        EditText input = dialog.findViewById(R.id.rename_input);
        input.setText(name);
        dialog.findViewById(R.id.rename_cancel).setOnClickListener(v -> dismissWithAnimation());
        dialog.findViewById(R.id.rename_ok).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty() && listener != null) {
                listener.onNameEntered(text);
            }
            dismissWithAnimation();
        });
        showWithAnimation();
    }
}
