/*
 * Shows a full-screen dialog holding a WebView that loads an HTML page from Firebase Storage.
 * showPage locks the activity to portrait, copies the current configuration and asks Storage for
 * the download URL of the page for the app's language index. If that lookup fails,
 * LoadFailureListener requests the default page and LoadSuccessListener loads it. The dialog
 * becomes visible only once a URL arrives, through setDialogVisible. A page that closes its own
 * window dismisses the dialog, and dismissal puts back the copied configuration and the user's
 * orientation. syncVersion reads the same paths' metadata.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.avi.AVLoadingIndicatorView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import app.res.ResourceIds;
import app.res.StyleIds;
import app.res.ViewIds;

public class HtmlPageDialog {

    private Context context;

    private boolean loading = false;

    public HtmlPageDialog(Context context) {
        this.context = context;
    }

    /**
     * Static accessor so LoadSuccessListener can check the activity before loading the fallback
     * page.
     */
    public static Context getContext(HtmlPageDialog page) {
        return page.context;
    }

    /**
     * Shows or dismisses the dialog after setting its animation style. A null dialog, window or
     * decor view does nothing, and a BadTokenException, thrown when the window's activity is gone,
     * is caught and ignored.
     */
    public void setDialogVisible(boolean visible, final Dialog dialog) {
        try {
            if (dialog != null && dialog.getWindow() != null && dialog.getWindow().getDecorView() != null) {
                if (dialog.getWindow() != null) {
                    dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
                }

                if (visible) {
                    dialog.show();
                } else {
                    dialog.dismiss();
                }
            }
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Stores the updated time of the page that showPage shows (the app language's, else the
     * default one) as the privacy version, as NotificationScheduler reads its config's time.
     */
    public static void syncVersion(Context context) {
        StorageReference pages = FirebaseStorage.getInstance("gs://storage-bucket.example").getReference().child("html_pages/oldapp_newapp");
        // The suffix is empty when the language code is supported and "_1" otherwise, the same
        // rule showPage uses.
        String suffix = AppUtils.isLanguageSupported(context, AppUtils.getLanguageCode(context)) ? "" : "_1";
        OnSuccessListener<StorageMetadata> save = metadata -> AppPreferences.setPrivacyVersion(context, metadata.getUpdatedTimeMillis());
        // Tries the language-index page first and the "16" page on failure; if both fail, no
        // version is stored.
        pages.child(AppUtils.getLanguageIndex(context) + suffix + ".html").getMetadata().addOnSuccessListener(save)
                .addOnFailureListener(e -> pages.child("16" + suffix + ".html").getMetadata().addOnSuccessListener(save));
    }

    public void showPage() {
        // The context must be an Activity. Nothing is shown while it is finishing or when
        // AppUtils.getAppState returns 0.
        if (!((Activity) context).isFinishing() && AppUtils.getAppState(context) != 0) {
            // Copied before the orientation change so the dismiss listener can reset the resources
            // to it.
            final Configuration config = new Configuration(context.getResources().getConfiguration());
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_html_page);
            loading = true;

            if (dialog.getWindow() != null) {
                // A transparent background and a MATCH_PARENT layout make the dialog fill the
                // screen.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(params.width, params.height);

                String platform = "oldapp_newapp";
                StorageReference storageRef = FirebaseStorage.getInstance("gs://storage-bucket.example").getReference();
                String langIndex = "16";
                String suffix = AppUtils.isLanguageSupported(context, AppUtils.getLanguageCode(context)) ? "" : "_1";

                // Example: for language index 3 and an unsupported code, the pages are
                // html_pages/oldapp_newapp/3_1.html and, as the default,
                // html_pages/oldapp_newapp/16_1.html.
                StorageReference defaultPageRef = storageRef.child("html_pages/" + platform + "/" + langIndex + suffix + ".html");
                StorageReference localizedPageRef = storageRef.child("html_pages/" + platform + "/" + AppUtils.getLanguageIndex(context) + suffix + ".html");
                final AVLoadingIndicatorView loader = (AVLoadingIndicatorView) dialog.findViewById(ResourceIds.loading_indicator);
                final WebView webView = (WebView) dialog.findViewById(ResourceIds.web_view);

                // A script calling window.close() reaches onCloseWindow, which dismisses the
                // dialog unless the activity is finishing.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView webView) {
                        super.onCloseWindow(webView);
                        if (context != null && !((Activity) context).isFinishing()) {
                            loading = false;
                            setDialogVisible(false, dialog);
                        }
                    }
                });
                // Scripts must be enabled for the page to call window.close and reach
                // onCloseWindow.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String webAddress) {
                        super.onPageFinished(view, webAddress);
                        // The loader shows at every page start and hides at every finish, so
                        // navigation inside the page toggles it as well.
                        if (context != null && !((Activity) context).isFinishing()) {
                            loader.hide();
                        }
                    }

                    public void onPageStarted(WebView view, String webAddress, Bitmap favicon) {
                        super.onPageStarted(view, webAddress, favicon);
                        if (context != null && !((Activity) context).isFinishing()) {
                            loader.show();
                        }
                    }
                });

                // Falls back to the default page when the localized one can't be loaded.
                localizedPageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    public void loadPage(Uri uri) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            // The dialog is shown only here, once a URL is known, so nothing
                            // appears before a page can load.
                            setDialogVisible(true, dialog);
                            webView.loadUrl(uri.toString());
                        }
                    }

                    @Override
                    public void onSuccess(Uri uri) {
                        loadPage(uri);
                    }
                }).addOnFailureListener(new LoadFailureListener(this, defaultPageRef, dialog, webView));

                // On dismissal, restores the saved configuration, clears the loading flag and hands
                // orientation back to the user's preference unless the activity is already finishing.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs before the finishing check, resetting the resources to the
                        // configuration copied when showPage began.
                        context.getResources().updateConfiguration(config, null);
                        loading = false;
                        if (context != null && !((Activity) context).isFinishing()) {
                            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        }
                    }
                });
            }
        }
    }
}
