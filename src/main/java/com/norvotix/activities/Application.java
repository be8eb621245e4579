package com.norvotix.activities;

import app.core.IntegrityChecker;

/**
 * The app's Application class (named in the manifest). At the app's start it runs the Play
 * Integrity check. It remembers which activity is in front; MainActivity sets it on resume.
 */
public class Application extends android.app.Application {

    public Class currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        new IntegrityChecker(this);
    }

    public void setCurrentActivity(Class currentActivity) {
        this.currentActivity = currentActivity;
    }
}
