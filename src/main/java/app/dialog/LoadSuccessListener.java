/*
 * Loads the default page once its download URL arrives. If the page's context still exists and its
 * activity is not finishing, it shows the dialog and points the web view at the URL, just as
 * showPage's own success path does.
 */
package app.dialog;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

public class LoadSuccessListener implements OnSuccessListener {
    private final LoadFailureListener failureListener;

    public LoadSuccessListener(LoadFailureListener failureListener) {
        this.failureListener = failureListener;
    }

    public void loadPage(Uri uri) {
        if (HtmlPageDialog.getContext(failureListener.page) != null && !((Activity) HtmlPageDialog.getContext(failureListener.page)).isFinishing()) {
            failureListener.page.setDialogVisible(true, failureListener.dialog);
            failureListener.webView.loadUrl(uri.toString());
        }
    }

    @Override
    public void onSuccess(Object o) {
        // The raw listener type delivers an Object, which here is the Uri from getDownloadUrl.
        loadPage((Uri) o);
    }
}
