package com.norvotix.utils;

import android.content.Context;

import zendesk.support.Support;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * Opens the Zendesk support screens: one request the support team answered, or the user's
 * requests.
 */
public class ZendeskHelper {

    public final Context context;

    public ZendeskHelper(Context context) {
        this.context = context;
    }

    /** The answer is read once its request is open, so its comments are marked read. */
    public void openTicket(Context context, String requestId, int commentCount) {
        Support.INSTANCE.provider().requestProvider().markRequestAsRead(requestId, commentCount);
        RequestActivity.builder().withRequestId(requestId).show(context);
    }

    public void openSupport(Context context) {
        RequestListActivity.builder().show(context);
    }
}
