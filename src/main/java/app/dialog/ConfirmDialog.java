package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.R;

/**
 * Two-button question: a title, a message, an optional note and picture, and the positive and
 * negative button texts. The positive button calls onConfirm, the negative one onCancel; back and
 * a backdrop touch only close it and tell onDismissed. The callback may be set after the dialog
 * is shown.
 */
public class ConfirmDialog extends BaseDialog {

    public interface ConfirmDialogCallback {
        boolean onConfirm();

        boolean onCancel();

        /** Back or a backdrop touch: the caller's cancel, unless a caller's cancel is an action. */
        default void onDismissed() {
            onCancel();
        }
    }

    /**
     * The same callback under the store's names: the first button is the positive one. Either
     * button may be the action, so a dismissal reaches neither.
     */
    public interface Callback extends ConfirmDialogCallback {
        boolean onFirstButton();

        boolean onSecondButton();

        default boolean onConfirm() {
            return onFirstButton();
        }

        default boolean onCancel() {
            return onSecondButton();
        }

        default void onDismissed() {
        }
    }

    /**
     * The same callback under the lessons' names: the positive button quits, the negative one,
     * back and a backdrop touch go on.
     */
    public interface Listener extends ConfirmDialogCallback {
        boolean onContinue();

        boolean onQuit();

        default boolean onConfirm() {
            return onQuit();
        }

        default boolean onCancel() {
            return onContinue();
        }
    }

    public final Context context;
    public ConfirmDialogCallback callback;
    public String title, message, note, positive, negative;
    public int imageId, layoutId;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void setCallback(ConfirmDialogCallback callback) {
        this.callback = callback;
    }

    public void setListener(ConfirmDialogCallback callback) {
        this.callback = callback;
    }

    public void show(String title, String message, String positive, String negative, boolean animate) {
        showWithExtra(title, message, null, positive, negative, animate, 0);
    }

    public void showWithLayout(String title, String message, String positive, String negative, boolean animate, int layoutId) {
        showWithExtra(title, message, null, positive, negative, animate, layoutId);
    }

    public void show(String title, String message, String note, String positive, String negative, boolean animate, int imageId) {
        this.imageId = imageId;
        showWithExtra(title, message, note, positive, negative, animate, 0);
    }

    public void showDialog(String title, String message, String positive, String negative, boolean animate, int imageId) {
        this.imageId = imageId;
        showWithExtra(title, message, null, positive, negative, animate, 0);
    }

    /**
     * The question shows in the given layout (0 for the plain one), which holds the question views.
     * An empty title, a null note and an imageId of 0 hide their views. Nothing is shown while
     * the activity is finishing.
     */
    public void showWithExtra(String title, String message, String note, String positive, String negative, boolean animate, int layoutId) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        this.title = title;
        this.message = message;
        this.note = note;
        this.positive = positive;
        this.negative = negative;
        this.layoutId = layoutId;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId != 0 ? layoutId : R.layout.dialog_question);
        setupWindow();

        setText(R.id.question_title, title);
        setText(R.id.question_message, message);
        setText(R.id.question_note, note);
        setText(R.id.question_positive, positive);
        setText(R.id.question_negative, negative);
        ImageView image = dialog.findViewById(R.id.question_image);
        if (imageId != 0) {
            image.setImageResource(imageId);
        } else {
            image.setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.question_positive).setOnClickListener(v -> {
            dismissWithAnimation();
            if (callback != null) {
                callback.onConfirm();
            }
        });
        View.OnClickListener cancel = v -> {
            dismissWithAnimation();
            if (callback != null) {
                callback.onCancel();
            }
        };
        dialog.findViewById(R.id.question_negative).setOnClickListener(cancel);
        View.OnClickListener close = v -> {
            dismissWithAnimation();
            if (callback != null) {
                callback.onDismissed();
            }
        };
        dialog.findViewById(R.id.back_layout).setOnClickListener(close);
        dialog.setOnCancelListener(d -> close.onClick(null));

        if (animate) {
            showWithAnimation();
        } else {
            dialog.show();
        }
    }

    private void setText(int id, String text) {
        TextView view = dialog.findViewById(id);
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    public void reopen() {
        createShowTask().onDismiss();
    }

    /**
     * Closes the window without calling the callback and shows the same question again.
     */
    public DismissCallback createShowTask() {
        return () -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            showWithExtra(title, message, note, positive, negative, false, layoutId);
        };
    }
}
