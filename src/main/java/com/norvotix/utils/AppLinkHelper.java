package com.norvotix.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.res.R;

/**
 * Opens the app's outside links: a mail to support and the help articles. The addresses are
 * settings (the strings support_email and help_article_url).
 */
public class AppLinkHelper {

    public AppLinkHelper(Context context) {
    }

    public void contactSupport(Context context) {
        open(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email))));
    }

    public void openLink(Context context, long articleId) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.help_article_url, articleId))));
    }

    /** Nothing happens when no app on the device handles the link. */
    private void open(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
