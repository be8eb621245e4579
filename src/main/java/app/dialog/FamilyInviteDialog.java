/*
 * Collects an e-mail address and sends a family invite for a subscription. showInviteDialog builds
 * the window, records the context, subscription id and accent color, and wires the confirm button
 * to requestInvite. requestInvite checks the address against a regular expression, shows a
 * LoadingDialog, builds a JSON body and asks Firebase for a fresh ID token. A
 * PurchaseCompleteListener then sends the request, and its response or error listener closes the
 * spinner and this dialog. Each time the dialog is dismissed, the callback stored in the
 * CallbackHolder gets onConfirm.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.norvotix.utils.AppUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ClickBinder;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * Dialog for inviting a family member to a subscription by e-mail.
 */
public class FamilyInviteDialog extends BaseDialog {
    /**
     * Holds the single dismissal callback; getCallbacks creates it on first use.
     */
    public static class CallbackHolder {
        private ActionCallback callback;
    }

    private CallbackHolder callbackHolder;

    private String subscriptionId, colorHex;

    private Context context;

    /**
     * Static accessor that ResponseListener uses to color invite messages; returns null until
     * showInviteDialog has run.
     */
    public static String getColorHex(FamilyInviteDialog inviteDialog) {
        return inviteDialog.colorHex;
    }

    public final void requestInvite(final Context context, String email, String subscriptionId) {
        if (context != null) {
            // A null, empty or non-matching address shows an error dialog and sends nothing; a
            // null context does nothing at all.
            if (email != null && !email.isEmpty() && isValidEmail(email)) {
                try {
                    final LoadingDialog loading = new LoadingDialog();
                    loading.show(context);

                    final JSONObject data = new JSONObject();
                    data.put("email", email);
                    data.put("subscriptionId", subscriptionId);

                    final String requestBody = data.toString();
                    String logMessage = "requestBody: " + requestBody;

                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        // getIdToken(true) forces Firebase to refresh the token before the request
                        // is built; with no signed-in user, no request is made.
                        user.getIdToken(true).addOnCompleteListener(new PurchaseCompleteListener(this, loading, context, email, requestBody));
                    }

                    // The dialog closes right away, before the token or the server reply arrives;
                    // the response and error listeners call dismissWithAnimation again later.
                    dismissWithAnimation();
                } catch (JSONException e) {
                }
            } else {
                new ErrorDialog().show(context,
                        context.getResources().getString(StringIds.invalid_email_title),
                        context.getResources().getString(StringIds.invalid_email_message));
            }
        }
    }

    public final boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        return pattern.matcher(email).matches();
    }

    public CallbackHolder getCallbacks() {
        return callbackHolder != null ? callbackHolder : (callbackHolder = new CallbackHolder());
    }

    public void setCallback(ActionCallback callback) {
        getCallbacks().callback = callback;
    }

    public void showInviteDialog(final Context context, final String subscriptionId) {
        // The context must be an Activity; nothing happens once it is finishing.
        if (!((Activity) context).isFinishing()) {
            this.context = context;
            this.subscriptionId = subscriptionId;

            // Captured now so ResponseListener can color its messages after the request returns.
            this.colorHex = AppUtils.getAccentColorHex(context);

            // Each call creates a new Dialog and replaces the one held by the field.
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_family_invite);

            setupWindow();

            final EditText editText = (EditText) dialog.findViewById(ResourceIds.email_input);

            View cancel = dialog.findViewById(ResourceIds.cancel_button);
            View confirm = dialog.findViewById(ResourceIds.confirm_button);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callbackHolder != null && callbackHolder.callback != null) {
                        callbackHolder.callback.onConfirm();
                    }
                }
            });

            new ClickBinder(cancel, true).setClickListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View v) {
                    dismissWithAnimation();
                    return false;
                }
            });

            new ClickBinder(confirm, true).setClickListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View v) {
                    // The address is read when confirm is tapped, not when the dialog is built.
                    requestInvite(context, editText.getText().toString(), subscriptionId);
                    return false;
                }
            });

            showWithAnimation();
        }
    }

    public interface ActionCallback {
        void onConfirm();
    }
}
