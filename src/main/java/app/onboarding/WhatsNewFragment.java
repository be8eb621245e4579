/*
 * Shows a "what's new" screen by downloading an HTML template and then numbered HTML pages from
 * Firebase Storage into the app's files directory, joining the pages into the template and loading
 * the result into a WebView. The template download must finish first. Its completion listener
 * starts downloadPage, and each page's listener requests the next page, so pages land in
 * htmlBuilder in ascending order. When the chain ends, renderHtml shows the result, or
 * exitToSplash closes the screen if no page arrived. The exit button, the back key and a failed
 * template download all lead to exitToSplash.
 */
package app.onboarding;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.avi.AVLoadingIndicatorView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.res.ResourceIds;
import app.res.ViewIds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WhatsNewFragment extends Fragment {

    /**
     * Remote paths are remotePathPrefix, then separateAppPrefix only when AppUtils.isSeparateApp
     * is true, then the file name. For example, page 12 in a separate app resolves to
     * "whatsnew/android_v2/separate_app/12.html".
     */
    public final String htmlDir = "htmls", storageBucket = "gs://storage.example", separateAppPrefix = "separate_app/", remotePathPrefix = "whatsnew/android_v2/", templateName = "template.html";
    public Configuration configuration;
    public WebView webView;
    public AVLoadingIndicatorView loadingIndicator;
    public int startPage;
    public StringBuilder htmlBuilder;

    /**
     * Hides the spinner, removes this fragment and tells the host it closed. The cast requires the
     * host activity to be a SplashActivity.
     */
    private void exitToSplash() {
        loadingIndicator.hide();

        AppUtils.removeFragment(getActivity(), this, true);

        if (getActivity() != null) {
            ((SplashActivity) getActivity()).onWhatsNewClosed();
        }
    }

    /**
     * Appends "\n" after every line, so the output ends with a newline even when the source does
     * not. Bytes are decoded with the platform default charset. Any exception yields "", so an
     * empty stream and a read failure look the same.
     */
    public final String readStream(InputStream is) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Does nothing once the activity is gone or finishing. If the template cannot be read,
     * readFile returns "" and an empty page is loaded.
     */
    public final void renderHtml() {
        if (getActivity() != null && !getActivity().isFinishing()) {

            // The template's "$1%s" placeholder receives all downloaded pages
            String completeHtml = readFile(getActivity().getFilesDir().getAbsolutePath() + "/" + htmlDir + "/" + templateName).replace("$1%s", htmlBuilder.toString());

            // Base64 keeps characters such as '#' and '%' in the HTML from being read as URL
            // syntax by loadData.
            String encodedHtml = Base64.encodeToString(completeHtml.getBytes(), Base64.NO_PADDING);
            if (webView != null) {
                webView.loadData(encodedHtml, "text/html", "base64");
            }
        }
    }

    /**
     * The next page is requested only from the previous page's completion listener, so downloads
     * run strictly one at a time. A detached or finishing activity ends the chain without
     * rendering or exiting.
     */
    public final void downloadPage(final int page) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            StorageReference ref = FirebaseStorage.getInstance(storageBucket).getReference().child(remotePathPrefix + (AppUtils.isSeparateApp(getActivity()) ? separateAppPrefix : "") + page + ".html");

            final String path = getActivity().getFilesDir().getAbsolutePath() + "/" + htmlDir + "/";

            AppUtils.createDirectory(path);

            final File file = new File(path + "/" + page + ".html");

            ref.getFile(file).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        // A page that fails to download adds nothing, and the chain still moves on
                        // to the next number.
                        htmlBuilder.append(readFile(file.getPath()));
                    }

                    // Pages are fetched one after another up to page 1785
                    if ((page + 1) <= 1785) {
                        downloadPage(page + 1);
                    } else {
                        // No page downloaded at all, so the screen closes instead of showing an
                        // empty template.
                        if (htmlBuilder.length() > 0) {
                            renderHtml();
                        } else {
                            exitToSplash();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs before any page download because renderHtml later reads the template file from disk.
     * Unlike downloadPage, it has no activity check, so it needs an attached activity.
     */
    public final void downloadTemplate() {
        loadingIndicator.show();

        StorageReference ref = FirebaseStorage.getInstance(storageBucket).getReference().child(remotePathPrefix + (AppUtils.isSeparateApp(getActivity()) ? separateAppPrefix : "") + templateName);

        final String path = getActivity().getFilesDir().getAbsolutePath() + "/" + htmlDir + "/";

        AppUtils.createDirectory(path);

        final File file = new File(path + "/" + templateName);

        ref.getFile(file).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    downloadPage(startPage);
                } else {
                    exitToSplash();
                }
            }
        });
    }

    /**
     * A missing or unreadable file gives "" rather than an exception.
     */
    public String readFile(final String filePath) {
        try {

            final File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            String fileString = readStream(fis);
            fis.close();
            return fileString;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getContext() != null) {
            // Keeps a copy of the resource configuration as it was at view creation, and
            // onDestroyView writes that copy back.
            configuration = new Configuration(getContext().getResources().getConfiguration());
        }

        return inflater.inflate(ViewIds.whats_new_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        if (getContext() != null && configuration != null) {
            getContext().getResources().updateConfiguration(configuration, null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // The root view must be focusable and focused to receive key events. Acting only on
            // ACTION_UP makes one back press trigger a single exit, and returning true consumes
            // it.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((view, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        exitToSplash();
                        return true;
                    }
                }
                return false;
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        RelativeLayout exit = view.findViewById(ResourceIds.whats_new_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitToSplash();
            }
        });
        webView = view.findViewById(ResourceIds.whats_new_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the indicator that downloadTemplate showed.
                loadingIndicator.hide();
            }
        });

        loadingIndicator = view.findViewById(ResourceIds.whats_new_loading);
        // A fresh builder per view, so pages from an earlier view are not carried over.
        htmlBuilder = new StringBuilder();
        // Fetching starts one past the stored build number; a stored 40 means pages 41 onward are
        // requested. The preference is updated before any download completes.
        startPage = AppPreferences.getWhatsNewBuildNumber(getActivity()) + 1;
        AppPreferences.setWhatsNewBuildNumber(getActivity());
        downloadTemplate();
    }
}
