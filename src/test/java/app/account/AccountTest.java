/*
 * Drives the dashboard's account screens under Robolectric, from a real MainActivity. Each test
 * goes through start, which creates the account, signs out, launches the activity and taps through
 * to the You tab's sign-in sheet. The tests then type into fields, tap views and read views or the
 * latest dialog by id. Every tap and button press is followed by 300 ms of main-looper time, so
 * that posted fragment transactions and dialogs have landed before the assertions run. close ends
 * the activity and calls StandIns.reset, and AvatarTest reuses it, so no signed-in user or stored
 * data reaches the next test.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.auth.FirebaseAuth;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.res.R;

/**
 * The account screens in the dashboard: the You tab's sign-in sheet, the full sign-in screen and
 * the profile, for an account that exists on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The same FirebaseAuth singleton the screens read, so accounts made here and mail read from
     * its outbox are the ones the app sees.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Leaves the account existing but nobody signed in, with the sign-in sheet open; the idle
     * before the first tap lets the dashboard's start-up posts run.
     */
    private void start(String email) {
        // The first signOut clears any user left over; the second makes sure the dashboard opens
        // signed out even though the account was just created.
        auth.signOut();
        auth.createUserWithEmailAndPassword(email, "secret1");
        auth.signOut();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        later();
        tap(R.id.dash_menu_you);
        tap(R.id.dash_you_sign_in);
    }

    @After
    public void stop() {
        // Shared teardown; the controller is null only if start never ran, so every test here must
        // call start.
        close(controller);
    }

    /** Ends the dashboard and the singletons it started, so the next test starts afresh. */
    static void close(ActivityController<?> controller) {
        // The lifecycle runs in platform order. StandIns.reset then clears billing, sign-in,
        // Firestore, callable records and SubscriptionManager.instance.
        controller.pause().stop().destroy();
        app.StandIns.reset();
    }

    private void later() {
        // Advances the simulated clock, not wall time, running every main-thread task due within
        // the next 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        later();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void press(int id) {
        // Always acts on the most recently shown dialog, so a test must press within the dialog it
        // just opened.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void signIn(String email, String password) {
        // The email is padded with spaces; the later checks against the bare address show that the
        // sheet trims it.
        type(R.id.sign_login_email_ci, " " + email + " ");
        type(R.id.sign_login_password_ci, password);
        tap(R.id.sign_login_ssi);
    }

    @Test
    public void wrongPasswordStaysThenResetAndSignInShowTheProfile() {
        start("ana@mail.test");
        FragmentManager fm = activity.getSupportFragmentManager();
        signIn("ana@mail.test", "wrong1");
        // A wrong password answers with a question dialog, opens the full sign-in screen under
        // SIGN_IN_TAG and leaves the user signed out.
        assertEquals(activity.getString(R.string.wrong_password_message), dialogText(R.id.question_message));
        assertFalse(activity.isUserSignedIn());
        assertNotNull(fm.findFragmentByTag(SignInActivity.SIGN_IN_TAG));
        // The full sign-in screen keeps the email and clears the password.
        assertEquals("ana@mail.test", text(R.id.signInEmailField));
        assertEquals("", text(R.id.signInPasswordField));

        // The reset is a screen of its own over the sign-in screen, and back closes it first.
        press(R.id.question_positive);
        assertTrue(fm.findFragmentByTag(SignInActivity.FORGOT_PASSWORD_TAG) instanceof ForgotPasswordFragment);
        // Both halves of the key press are sent, as a real key would send them; the reset screen
        // must close while the sign-in screen stays.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        later();
        assertNull(fm.findFragmentByTag(SignInActivity.FORGOT_PASSWORD_TAG));
        assertNotNull(fm.findFragmentByTag(SignInActivity.SIGN_IN_TAG));
        tap(R.id.signInForgotPassword);
        // Spaces again: the outbox is looked up by the bare address, which shows that the reset
        // form trims too.
        type(R.id.email_input, "  ana@mail.test ");
        tap(R.id.reset_password_button);
        // The outbox keeps a message per address; a reset message starts with "resetPassword:".
        assertTrue(auth.outbox.get("ana@mail.test").startsWith("resetPassword:"));
        assertNull(fm.findFragmentByTag(SignInActivity.FORGOT_PASSWORD_TAG));

        // The password field was cleared earlier, so the right one is typed before signing in from
        // the full screen.
        type(R.id.signInPasswordField, "secret1");
        tap(R.id.shiLoginWithEmail);
        assertTrue(activity.isUserSignedIn());
        assertTrue(AppUtils.isLoggedIn(activity));
        // A successful sign-in removes both sign-in fragments and lands on the profile.
        assertNull(fm.findFragmentByTag(SignInActivity.SIGN_IN_SCREEN_TAG));
        assertNull(fm.findFragmentByTag(SignInActivity.SIGN_IN_TAG));
        assertEquals("ana@mail.test", text(R.id.profile_mail_tv));
    }

    @Test
    public void emptyEmailIsHandedOnAndShowsTheError() {
        start("ben@mail.test");
        // An empty email is not blocked by the sheet: it reaches sign-in, which shows the
        // empty-fields error while the sheet stays open.
        signIn("", "secret1");
        assertEquals(activity.getString(R.string.sign_in_empty_fields), dialogText(R.id.error_message));
        assertFalse(activity.isUserSignedIn());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SignInActivity.SIGN_IN_TAG));
    }

    @Test
    public void profileShowsTheUserAndSignOutAsksFirst() {
        start("cy@mail.test");
        signIn("cy@mail.test", "secret1");
        assertEquals("cy@mail.test", text(R.id.profile_mail_tv));
        // With no display name the name row is hidden, and with an unverified email the verified
        // badge is hidden too.
        assertEquals(View.GONE, activity.findViewById(R.id.profile_name_tv).getVisibility());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.profile_level_v_ci)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.profile_verified_ci).getVisibility());

        tap(R.id.profile_sign_out_ll);
        assertEquals(activity.getString(R.string.sign_out_message), dialogText(R.id.question_message));
        // The negative answer keeps the session; only the positive one signs out and removes the
        // profile views.
        press(R.id.question_negative);
        assertTrue(activity.isUserSignedIn());

        tap(R.id.profile_sign_out_ll);
        press(R.id.question_positive);
        assertFalse(activity.isUserSignedIn());
        assertFalse(AppUtils.isLoggedIn(activity));
        assertNull(activity.findViewById(R.id.profile_mail_tv));
    }

    @Test
    public void verificationPromptsGoOnceTheEmailIsVerified() {
        start("dee@mail.test");
        signIn("dee@mail.test", "secret1");
        // Before verification both prompt rows show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_list_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_notification_ll).getVisibility());

        tap(R.id.profile_resend_email_ll);
        Dialog sent = ShadowDialog.getLatestDialog();
        // The sent message names the address it went to.
        assertEquals(activity.getString(R.string.verification_sent_message, "dee@mail.test"), dialogText(R.id.error_message));
        // Dismissed by hand because the flow continues without pressing its button.
        sent.dismiss();
        // The user opens the link from the mail.
        auth.applyActionCode(auth.outbox.get("dee@mail.test").substring("verifyEmail:".length()));

        tap(R.id.profile_list_ll);
        assertEquals(View.GONE, activity.findViewById(R.id.profile_list_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.profile_notification_ll).getVisibility());
        assertEquals("@dee", text(R.id.profile_user_tv));
    }

    @Test
    public void changeEmailLeavesTheAccountForTheSignInSheet() {
        start("eli@mail.test");
        signIn("eli@mail.test", "secret1");
        // Changing the email signs the user out and reopens the sheet with an empty email field
        // rather than the old address.
        tap(R.id.profile_change_email_ll);
        assertFalse(activity.isUserSignedIn());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SignInActivity.SIGN_IN_TAG));
        assertEquals("", text(R.id.sign_login_email_ci));
    }
}
