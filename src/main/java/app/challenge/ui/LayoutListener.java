/*
 * Fills the challenge grid once it has been laid out, then, 150 ms later, either asks for storage
 * permission or shares an image of the given view, and dismisses the fragment. It holds the
 * fragment, the grid it observes and the view to render.
 */
package app.challenge.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.res.StringIds2;

public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final DailyChallengeFragment fragment;
    public final LinearLayout layout;
    public final View view;

    public LayoutListener(DailyChallengeFragment fragment, LinearLayout layout, View view) {
        this.fragment = fragment;
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.getActivity() == null) return;
        // Removed before populating because adding rows starts another layout pass, which would
        // otherwise call this again and rebuild the grid each time.
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.populateChallenges();

        // Once laid out, either ask for storage access or share a snapshot of the view
        new Handler().postDelayed(() -> {
            // Only below Android 13 is the write permission checked; from 13 on it goes straight
            // to sharing.
            if (fragment.getActivity() != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                    androidx.core.content.ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions(
                        fragment.getActivity(),
                        new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                        10
                );
            } else {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setType("image/*");

                    try {
                        Uri u = fragment.saveViewAsUri(view);
                        if (null != u) {
                            String type = fragment.getActivity().getContentResolver().getType(u);
                            share.setDataAndType(u, type);
                            share.putExtra(Intent.EXTRA_STREAM, u);
                        }
                    } catch (Exception ex) {
                    }

                    fragment.getActivity().startActivity(
                            Intent.createChooser(share, fragment.getResources().getString(StringIds2.ui))
                    );
                } catch (Exception e) {
                }
            }

            // dismiss() runs after either branch, whether or not sharing succeeded.
            try { fragment.dismiss(); } catch (Exception ignored) {}
        }, 150);
    }
}
