package com.norvotix.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.onboarding.OnboardingFragment;
import app.onboarding.WhatsNewFragment;
import app.res.R;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

/**
 * The launcher. It shows what is new since the build stored on this device, then the onboarding
 * pager on the first start, or the dashboard once the onboarding is done. finishOnboarding() opens
 * the dashboard.
 */
public class SplashActivity extends SignInActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (savedInstanceState == null) {
            // 1785 is this build, the number WhatsNewFragment stores and reads up to.
            if (AppPreferences.getWhatsNewBuildNumber(this) < 1785) {
                show(new WhatsNewFragment(), "whats_new");
            } else {
                onWhatsNewClosed();
            }
        }
    }

    private void show(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, tag).commit();
    }

    public void onWhatsNewClosed() {
        if (AppPreferences.isFirstApplicationStartUp(this)) {
            show(new OnboardingFragment(), "onboarding");
        } else {
            finishOnboarding();
        }
    }

    public void finishOnboarding() {
        AppUtils.markOnboardingDone(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * When true, the pager leaves out the paywall and the register page.
     */
    public boolean skipsOptionalSteps() {
        return false;
    }

    /**
     * The placement test (started by onboarding page 17) ends with 999 when finished and 888
     * when quit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnboardingFragment onboarding = (OnboardingFragment) getSupportFragmentManager().findFragmentByTag("onboarding");
        if (onboarding != null && resultCode == 999) {
            onboarding.showPage18();
        } else if (onboarding != null && resultCode == 888) {
            onboarding.showPage21();
        }
    }
}
