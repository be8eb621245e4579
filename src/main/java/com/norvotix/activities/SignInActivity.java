package com.norvotix.activities;

import android.os.Bundle;
import android.util.Patterns;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import app.account.SignInFragment;
import app.billing.SubscriptionManager;
import app.dialog.ConfirmDialog;
import app.dialog.ErrorDialog;
import app.res.R;
import events.EventMessage;

/**
 * Base of the activities that sign the user in: SplashActivity (onboarding) and MainActivity
 * through DashboardBaseActivity. Sign-in, sign-up, password reset, e-mail verification and sign-out
 * run through Firebase Auth. The origin the callers pass says where the result goes: 1 the
 * onboarding pages, which hear EventMessage 2 (status 1 signed in, 0 signed out), 7 (log in with
 * this email; sticky, as the login page subscribes only once it opens) and 14 (open the password
 * reset page); 4 the account screens, which are closed once the user is signed in.
 */
public class SignInActivity extends AppCompatActivity {
    public static final String SIGN_IN_TAG = "performance_register_fragment_tag";
    public static final String SIGN_IN_SCREEN_TAG = "performance_sign_in_fragment_tag";
    public static final String FORGOT_PASSWORD_TAG = "performance_password_forgot_fragment_tag";

    /** 1 onboarding, 2 dashboard: the screen this activity is, set by initSignInType. */
    public int signInType;
    /** A verification mail went out during this run; only a resend sends another. */
    public boolean verificationSent;

    public void initSignInType(int type) {
        signInType = type;
    }

    public FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** A user counts as signed in with an account of their own, not an anonymous one. */
    public boolean isUserSignedIn() {
        FirebaseUser user = getCurrentUser();
        return user != null && !user.isAnonymous();
    }

    public boolean isSignedIn() {
        return isUserSignedIn();
    }

    public boolean needsEmailVerification() {
        FirebaseUser user = getCurrentUser();
        return isUserSignedIn() && user.getEmail() != null && !user.isEmailVerified();
    }

    public void signInWithGoogle(int origin) {
        signInWithProvider(origin, "google.com");
    }

    public void signInWithFacebook(int origin) {
        signInWithProvider(origin, "facebook.com");
    }

    public void signInWithMicrosoft(int origin) {
        signInWithProvider(origin, "microsoft.com");
    }

    public void signInWithYahoo(int origin) {
        signInWithProvider(origin, "yahoo.com");
    }

    public void signInWithApple(int origin) {
        signInWithProvider(origin, "apple.com");
    }

    public void signInWithPlayGames(int origin) {
        signInWithProvider(origin, "playgames.google.com");
    }

    public void signInWithGame(int origin) {
        signInWithPlayGames(origin);
    }

    private void signInWithProvider(int origin, String providerId) {
        FirebaseAuth.getInstance().startActivityForSignInWithProvider(this, OAuthProvider.newBuilder(providerId).build())
                .addOnCompleteListener(this, task -> onSignInComplete(origin, null, task));
    }

    /** The sign-in sheet of the account screens. */
    public void signInWithEmail(String email, String password) {
        signInWithEmailAndPassword(4, email, password);
    }

    public void signInWithEmail(int origin, String email, String password) {
        signInWithEmailAndPassword(origin, email, password);
    }

    /** Empty fields get a message and go no further. */
    public void signInWithEmailAndPassword(int origin, String email, String password) {
        if (email.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.sign_in_error_title), getString(R.string.sign_in_empty_fields));
            return;
        }
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> onSignInComplete(origin, email, task));
    }

    /**
     * The onboarding's register page. An email that already has an account sends the user to the
     * login page with it; a new account is signed in and sent a verification mail.
     */
    public void signUpWithEmail(String email, String password) {
        if (email.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.sign_in_error_title), getString(R.string.sign_in_empty_fields));
            return;
        }
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(this, task -> {
            if (!task.isSuccessful() && "ERROR_EMAIL_ALREADY_IN_USE".equals(errorCode(task))) {
                EventBus.getDefault().postSticky(new EventMessage(7, email));
                return;
            }
            if (task.isSuccessful()) {
                verifyEmail(email, false, false);
            }
            onSignInComplete(1, email, task);
        });
    }

    /**
     * A signed-in user's details are stored, the user is announced with EventMessage 2, status 1,
     * and the account screens are closed. A wrong password offers the password reset; other
     * failures are shown.
     */
    public void onSignInComplete(int origin, String email, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser user = task.getResult().getUser();
            AppPreferences.setCurrentUserId(this, user.getUid());
            AppPreferences.setUserMail(this, user.getEmail());
            AppPreferences.setUserNormalName(this, user.getDisplayName());
            SubscriptionManager.getInstance(this);
            logEvent("login", "method", task.getResult().getAdditionalUserInfo() != null ? task.getResult().getAdditionalUserInfo().getProviderId() : user.getProviderId());
            if (origin == 4) {
                AppUtils.removeFragmentByTag(this, FORGOT_PASSWORD_TAG, false);
                AppUtils.removeFragmentByTag(this, SIGN_IN_SCREEN_TAG, false);
                AppUtils.removeFragmentByTag(this, SIGN_IN_TAG, false);
            }
            EventBus.getDefault().post(new EventMessage(2, 1));
        } else if ("ERROR_WRONG_PASSWORD".equals(errorCode(task))) {
            // On the account screens the sheet gives way to the full sign-in screen, with the
            // email kept, the password cleared and the reset link.
            if (origin == 4 && getSupportFragmentManager().findFragmentByTag(SIGN_IN_SCREEN_TAG) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.mainActivityContainer, SignInFragment.newInstance(email, true), SIGN_IN_SCREEN_TAG).commitAllowingStateLoss();
            }
            offerPasswordReset(origin);
        } else {
            showMessage(getString(R.string.sign_in_error_title), task.getException().getMessage());
        }
    }

    /**
     * Reset opens the password reset: the onboarding's page (EventMessage 14) or, on the account
     * screens, the reset screen over them. Try again leaves the user where they are.
     */
    public void offerPasswordReset(int origin) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public boolean onConfirm() {
                if (origin == 1) {
                    EventBus.getDefault().post(new EventMessage(14));
                } else {
                    ((SignInFragment) getSupportFragmentManager().findFragmentByTag(SIGN_IN_SCREEN_TAG)).openForgotPassword();
                }
                return false;
            }

            @Override
            public boolean onCancel() {
                return false;
            }
        });
        dialog.show(getString(R.string.wrong_password_title), getString(R.string.wrong_password_message), getString(R.string.reset_password_action), getString(R.string.try_again), false);
    }

    /**
     * A valid address is sent a reset link, and the user goes back to the login with it.
     */
    public void validateAndResetPassword(String email) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showMessage(getString(R.string.invalid_email_title), getString(R.string.invalid_email_message));
            return;
        }
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                AppUtils.removeFragmentByTag(this, FORGOT_PASSWORD_TAG, false);
                showMessage(getString(R.string.reset_password_sent_title), getString(R.string.reset_password_sent_message, email));
                EventBus.getDefault().postSticky(new EventMessage(7, email));
            } else {
                showMessage(getString(R.string.sign_in_error_title), task.getException().getMessage());
            }
        });
    }

    /**
     * Sends the verification mail to the signed-in user when the address is not verified yet:
     * once per run, or again with resend. showResult tells the user how it went.
     */
    public void verifyEmail(String email, boolean showResult, boolean resend) {
        FirebaseUser user = getCurrentUser();
        if (user == null || user.isEmailVerified() || (verificationSent && !resend)) {
            return;
        }
        user.sendEmailVerification().addOnCompleteListener(this, task -> {
            verificationSent = task.isSuccessful();
            if (showResult && task.isSuccessful()) {
                showMessage(getString(R.string.verification_sent_title), getString(R.string.verification_sent_message, email));
            } else if (showResult) {
                showMessage(getString(R.string.sign_in_error_title), task.getException().getMessage());
            }
        });
    }

    /** Forgets the user's details and announces it with EventMessage 2, status 0. */
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        AppPreferences.setCurrentUserId(this, null);
        AppPreferences.setUserMail(this, null);
        AppPreferences.setUserNormalName(this, null);
        AppPreferences.setUserNickName(this, null);
        SubscriptionManager.getInstance(this);
        verificationSent = false;
        logEvent("sign_out", null, null);
        EventBus.getDefault().post(new EventMessage(2, 0));
    }

    public void showSubscriptionCanceled(String sku) {
        showMessage(getString(R.string.subscription_canceled_title), getString(R.string.subscription_canceled_message, sku));
    }

    public void updateStars(int stars) {
        logEvent("earn_stars", "value", stars);
    }

    public void logOnboardingNewUser() {
        logEvent("onboarding_new_user", null, null);
    }

    public void logAllowNotifications() {
        logEvent("allow_notifications", null, null);
    }

    public void logPlacementTestStart() {
        logEvent("placement_test_start", null, null);
    }

    public void logRateApp(String source) {
        logEvent("rate_app", "source", source);
    }

    public void logOfferShakeStart() {
        logEvent("offer_shake_start", null, null);
    }

    public void logOfferShakeEnd() {
        logEvent("offer_shake_end", null, null);
    }

    public void logFlowerSubscribe(int languageId) {
        logEvent("flower_subscribe", "language", languageId);
    }

    public void logFlowerUnsubscribe(int languageId) {
        logEvent("flower_unsubscribe", "language", languageId);
    }

    public void logEvent(String name, String key, Object value) {
        Bundle params = new Bundle();
        params.putInt("screen", signInType);
        if (key != null) {
            params.putString(key, String.valueOf(value));
        }
        FirebaseAnalytics.getInstance(this).logEvent(name, params);
    }

    private static String errorCode(Task<?> task) {
        return task.getException() instanceof FirebaseAuthException ? ((FirebaseAuthException) task.getException()).getErrorCode() : null;
    }

    public void showMessage(String title, String message) {
        new ErrorDialog().show(this, title, message);
    }
}
