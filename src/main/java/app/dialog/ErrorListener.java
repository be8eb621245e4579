package app.dialog;

import net.RequestCallbacks;
import net.RequestError;
import app.res.StringIds;

/**
 * Closes both dialogs and shows the request error's message. A null message appears as the text
 * null.
 */
public class ErrorListener implements RequestCallbacks.ErrorCallback {
    private final PurchaseCompleteListener purchase;

    public ErrorListener(PurchaseCompleteListener purchase) {
        this.purchase = purchase;
    }

    @Override
    public void onError(RequestError error) {
        purchase.loading.dismiss();

        purchase.inviteDialog.dismissWithAnimation();
        String errorMessage = "onErrorResponse: " + error.getMessage() + " " + ((error.getCause() != null) ? error.getCause() : "");

        new ErrorDialog().show(purchase.context, purchase.context.getResources().getString(StringIds.request_error_title), error.getMessage() + "");
    }
}
