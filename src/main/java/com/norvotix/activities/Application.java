package com.norvotix.activities;

import app.core.IntegrityChecker;
import app.purchase.PurchaseManager;

import com.onesignal.OneSignal;

import db.AnalyticsEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The app's Application class (named in the manifest). At the app's start it runs the Play
 * Integrity check and listens for taps on pushes: a tapped push's offer starts then, and a
 * running dashboard shows it in its panel. It remembers which activity is in front; MainActivity
 * sets it on resume.
 */
public class Application extends android.app.Application {

    public Class currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        new IntegrityChecker(this);
        // "offer":"trial" is the pushed trial; any other offer key holds its discount.
        OneSignal.getNotifications().addClickListener(event -> {
            JSONObject data = event.getNotification().getAdditionalData();
            for (String key : new String[] {"offer", "offer_one", "offer6month", "offer_lifetime", "offer_lifetime_one"}) {
                if (data != null && data.has(key)) {
                    new PurchaseManager(this).setReminder(data.optString(key).equalsIgnoreCase("trial") ? "trial" : key, data.optInt(key, 1));
                    EventBus.getDefault().post(new AnalyticsEvent(32));
                }
            }
        });
    }

    public void setCurrentActivity(Class currentActivity) {
        this.currentActivity = currentActivity;
    }
}
