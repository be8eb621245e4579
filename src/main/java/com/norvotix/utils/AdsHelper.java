package com.norvotix.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The dashboard's ads. Ads are not part of this build: the helper keeps the calls the dashboard
 * makes, with ads enabled only for users without premium, and shows none.
 */
public class AdsHelper {

    public static AdsHelper instance;
    public boolean enabled;

    public static AdsHelper getInstance(Context context, boolean premium) {
        if (instance == null) {
            instance = new AdsHelper();
            instance.enabled = !premium;
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void init(Activity activity) {
    }

    public void preload(int count) {
    }

    /** The session prompt is an ad: none is shown. */
    public void showPrompt() {
    }
}
