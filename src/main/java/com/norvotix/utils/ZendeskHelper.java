package com.norvotix.utils;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import db.AnalyticsEvent;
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

    /** The answer is read once its request is open, so it is marked read first (flag 0). */
    public void openTicket(Context context, String requestId, int commentCount) {
        EventBus.getDefault().post(new AnalyticsEvent(0));
        RequestActivity.builder().withRequestId(requestId).show(context);
    }

    public void openSupport(Context context) {
        RequestListActivity.builder().show(context);
    }
}
