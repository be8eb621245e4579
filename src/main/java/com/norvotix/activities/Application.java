package com.norvotix.activities;

/**
 * The app's Application class (named in the manifest). It remembers which activity is in front;
 * MainActivity sets it on resume.
 */
public class Application extends android.app.Application {

    public Class currentActivity;

    public void setCurrentActivity(Class currentActivity) {
        this.currentActivity = currentActivity;
    }
}
