/*
 * Collects a trimmed line of text and hands it, with this dialog, to one optional callback,
 * leaving dismissal to the callback's owner. Submission happens through the keyboard's done action
 * or the apply button; releasing the back key or tapping the outside view dismisses with
 * animation. While the callback works, showLoadingAnimation hides the content and plays a
 * theme-matched Lottie animation, and hideLoadingAnimation restores the content. It has no rebuild
 * callback, and showInput expects an Activity context because it casts it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.core.ClickBinder;
import app.res.ResourceIds;
import app.res.ViewIds;
import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.utils.AppUtils;

public class InputDialog extends BaseDialog {

    public interface Callback {
        void onInput(InputDialog dialog, String input);
    }

    public final Context context;
    public CallbackHolder holder;

    public static class CallbackHolder {
        public Callback listener;
    }

    public InputDialog(Context context) {
        this.dialog = new Dialog(context);
        this.context = context;
    }

    /**
     * Dismisses without animation; neither submit path calls it, so the receiver of the input
     * decides when to close.
     */
    public void hideDialog() {
        dialog.dismiss();
    }

    /**
     * Created lazily; handlers read the field directly, so a listener set after showInput still
     * receives input.
     */
    public CallbackHolder getHolder() {
        if (holder != null) return holder;
        return holder = new CallbackHolder();
    }

    public void setListener(Callback listener) {
        getHolder().listener = listener;
    }

    public void showInput() {
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_input);

            setupWindow();

            final EditText editText = dialog.findViewById(ResourceIds.input_text);
            final View btnOutside = dialog.findViewById(ResourceIds.outside_view);
            final View btnApplyCoupons = dialog.findViewById(ResourceIds.apply_button);

            // Only the done action submits; returning false leaves the editor's default handling
            // of the action in place.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (holder != null && holder.listener != null) {
                            // No length check is made: a field holding only spaces reaches the
                            // callback as an empty string.
                            holder.listener.onInput(InputDialog.this, editText.getText().toString().trim());
                        }
                    }
                    return false;
                }
            });

            // Dismisses on release of the back key and consumes only that event; every other key
            // falls through to the editor.
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;

                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissWithAnimation();
                        handled = true;
                    }
                    return handled;
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fades the apply button to 0.7 alpha over 300 ms while the field is empty and
                    // back to full when text appears; only the alpha changes, so tapping still
                    // submits.
                    if (editText.getText().toString().isEmpty()) {
                        btnApplyCoupons.animate().alpha(0.7f).setDuration(300).start();
                    } else {
                        btnApplyCoupons.animate().alpha(1.0f).setDuration(300).start();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Submits the same trimmed text as the done action, so both paths give the callback
            // identical input.
            new ClickBinder(btnApplyCoupons, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onInput(InputDialog.this, editText.getText().toString().trim());
                    }
                    return false;
                }
            });

            new ClickBinder(btnOutside, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    dismissWithAnimation();
                    return false;
                }
            });
            showWithAnimation();
        }
    }

    /**
     * Must run after showInput, since the content view, button and animation view come from its
     * layout and are used without null checks.
     */
    public void showLoadingAnimation() {
        if (dialog != null) {
            LottieAnimationView loadingAnimation = dialog.findViewById(ResourceIds.loading_animation);

            View contentView = dialog.findViewById(ResourceIds.content_view);

            View btnApplyCoupons = dialog.findViewById(ResourceIds.apply_button);
            contentView.setVisibility(View.INVISIBLE);
            btnApplyCoupons.setAlpha(0.7f);

            // The animation asset follows the dark-mode setting of the context.
            loadingAnimation.setAnimation(AppUtils.isDarkMode(context) ? "loading_data_general_dark.json" : "loading_data_general.json");
            loadingAnimation.setVisibility(View.VISIBLE);
            loadingAnimation.playAnimation();
        }
    }

    /**
     * Each view is null-checked, so this tolerates a missing layout. The button returns to full
     * alpha even when the field is empty, until the next text change dims it again.
     */
    public void hideLoadingAnimation() {
        if (dialog != null) {
            View contentView = dialog.findViewById(ResourceIds.content_view);
            View btnApplyCoupons = dialog.findViewById(ResourceIds.apply_button);
            LottieAnimationView loadingAnimation = dialog.findViewById(ResourceIds.loading_animation);

            if (btnApplyCoupons != null) {
                btnApplyCoupons.animate().alpha(1f).setDuration(300).start();
            }

            if(contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }

            if(loadingAnimation != null) {
                loadingAnimation.setVisibility(View.INVISIBLE);
                loadingAnimation.cancelAnimation();
            }

        }
    }
}
