/*
 * Fallback step for HtmlPageDialog. When the localized page's URL lookup fails, it asks Storage
 * for the default page's URL and passes itself to a LoadSuccessListener, which reads its public
 * page, dialog and web view fields.
 */
package app.dialog;

import android.app.Dialog;
import android.webkit.WebView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.StorageReference;

public class LoadFailureListener implements OnFailureListener {
    public final HtmlPageDialog page;
    public final StorageReference ref;
    public final Dialog dialog;
    public final WebView webView;

    public LoadFailureListener(HtmlPageDialog page, StorageReference ref, Dialog dialog, WebView webView) {
        this.page = page;
        this.ref = ref;
        this.dialog = dialog;
        this.webView = webView;
    }

    @Override
    public void onFailure(Exception e) {
        ref.getDownloadUrl().addOnSuccessListener(new LoadSuccessListener(this));
    }
}
