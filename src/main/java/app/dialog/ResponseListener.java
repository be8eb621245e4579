/*
 * Turns the invite server's reply into a message dialog. The body is parsed as an integer status,
 * the loading dialog and the invite dialog are closed, and the status then picks a title and
 * message for an ErrorDialog. Code 2 and any unlisted code format a resource string with the
 * invited address, code 5 formats one with the value from DefaultLanguageProvider, and codes 3, 4
 * and 7 use fixed English texts.
 */
package app.dialog;

import app.core.DefaultLanguageProvider;
import com.android.volley.Response;
import app.res.StringIds;

public class ResponseListener implements Response.Listener {
    private final PurchaseCompleteListener purchase;

    public ResponseListener(PurchaseCompleteListener purchase) {
        this.purchase = purchase;
    }

    @Override
    public void onResponse(Object object) {
        // StringRequest delivers the body as a String.
        handleResult((String) object);
    }

    public void handleResult(String result) {
        purchase.loading.dismiss();

        result = result + "";
        // The body must be a bare decimal integer: "2" selects case 2, while " 2" or "ok" makes
        // parseInt throw a NumberFormatException.
        int invitationType = Integer.parseInt(result);

        String title = "", message = "";

        purchase.inviteDialog.dismissWithAnimation();

        switch (invitationType) {
            case 2: {
                title = purchase.context.getResources().getString(StringIds.invite_status_2_title);
                // Each "#000000" in the formatted text becomes the accent color hex that
                // showInviteDialog captured.
                message = purchase.context.getResources().getString(StringIds.invite_status_2_message, purchase.email).replace("#000000", FamilyInviteDialog.getColorHex(purchase.inviteDialog));
            }
            break;

            case 3: {
                title = purchase.context.getResources().getString(StringIds.invite_error_title);
                message = "Subscription id not found.";
            }
            break;

            case 4: {
                title = purchase.context.getResources().getString(StringIds.invite_error_title);
                message = "Subscription id is not part of the family.";
            }
            break;

            case 5: {
                title = purchase.context.getResources().getString(StringIds.invite_status_5_title);
                // The language value goes through String.valueOf before it is formatted into the
                // message.
                message = purchase.context.getResources().getString(StringIds.invite_status_5_message, String.valueOf(new DefaultLanguageProvider().get(purchase.context)));
            }
            break;

            case 6: {
                title = purchase.context.getResources().getString(StringIds.invite_status_6_title);
                message = purchase.context.getResources().getString(StringIds.invite_status_6_message);
            }
            break;

            case 7: {
                title = purchase.context.getResources().getString(StringIds.invite_error_title);
                message = "You need to be login.";
            }
            break;

            case 8: {
                title = purchase.context.getResources().getString(StringIds.invite_status_8_title);
                message = purchase.context.getResources().getString(StringIds.invite_status_8_message);
            }
            break;

            case 9: {
                title = purchase.context.getResources().getString(StringIds.invite_error_title);
                message = purchase.context.getResources().getString(StringIds.invalid_email_message);
            }
            break;

            case 10: {
                title = purchase.context.getResources().getString(StringIds.invite_status_10_title);
                message = purchase.context.getResources().getString(StringIds.invite_status_10_message);
            }
            break;

            // Any code not listed, such as 0, 1 or a negative number, lands here and gets the same
            // color substitution as case 2.
            default: {
                title = purchase.context.getResources().getString(StringIds.invite_default_title);
                message = purchase.context.getResources().getString(StringIds.invite_default_message, purchase.email).replace("#000000", FamilyInviteDialog.getColorHex(purchase.inviteDialog));
            }
            break;
        }

        // The same ErrorDialog shows the result for every code.
        new ErrorDialog().show(purchase.context, title, message);
    }
}
