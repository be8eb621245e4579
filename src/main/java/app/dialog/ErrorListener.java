/*
 * Handles a failed invite request from Volley. It closes the loading spinner and the invite dialog
 * held by the PurchaseCompleteListener, then shows an error dialog with the request-error title
 * and the error's message.
 */
package app.dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.res.StringIds;

public class ErrorListener implements Response.ErrorListener {
    private final PurchaseCompleteListener purchase;

    public ErrorListener(PurchaseCompleteListener purchase) {
        this.purchase = purchase;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        purchase.loading.dismiss();

        purchase.inviteDialog.dismissWithAnimation();
        String errorMessage = "onErrorResponse: " + error.getMessage() + " " + ((error.getCause() != null) ? error.getCause() : "");

        new ErrorDialog().show(purchase.context, purchase.context.getResources().getString(StringIds.request_error_title), error.getMessage() + "");
    }
}
