/*
 * Drives the register, login and forgot-password pages of the onboarding against the FirebaseAuth
 * and FirebaseFirestore instances, which app.StandIns.reset clears after each test. The auth
 * instance exposes an outbox of messages keyed by email, which the tests read to check
 * verification and reset mails. start signs out before the launcher opens, so each start begins
 * with no user.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.billing.PurchaseStore;
import app.res.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.After;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The onboarding's register (12), login (15) and forgot-password (16) pages through the Auth
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInPagesTest extends OnboardingScreen {
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Override
    void start() {
        // Signing out before super.start keeps a user signed in earlier in the same test from
        // carrying into the new start.
        auth.signOut();
        super.start();
    }

    @After
    public void signOut() {
        app.StandIns.reset();
    }

    private void tap(int id) {
        onPage(id).performClick();
        idle();
    }

    /**
     * Sets the text without idling, and the tap that follows does the idle.
     */
    private void type(int id, String text) {
        ((EditText) onPage(id)).setText(text);
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void press(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private void register(String email, String password) {
        // The email is wrapped in spaces to check registration with untrimmed input, and the login
        // page later shows it without them.
        type(R.id.email_field, " " + email + " ");
        type(R.id.password_field, password);
        tap(R.id.onboard_dialog_main_register);
    }

    private void logIn(String email, String password) {
        type(R.id.email_field, email);
        type(R.id.password_field, password);
        tap(R.id.action_button);
    }

    @Test
    public void signUpThenSignInWithTheSameEmailLandsInTheDashboard() {
        // An earlier run left off at page 7, with an age over 13: the pages lead to the register page.
        AppPreferences.setLastVisitedOnboarding(context, 7);
        AppPreferences.setUserAge(context, 14);
        start();
        // Four clicks go from 7 through 11, and with age 14 already stored no age needs to be
        // picked.
        for (int i = 0; i < 4; i++) {
            onboarding.backButton.performClick();
            idle();
        }
        tap(R.id.notification_later_text);
        assertEquals(12, page());

        register("eve@mail.test", "secret1");
        assertTrue(activity.isUserSignedIn());
        // Registering sends a verification message to that address and moves on to page 17.
        assertTrue(auth.outbox.get("eve@mail.test").startsWith("verifyEmail:"));
        assertEquals(17, page());

        // The same email again: it has an account, so the login page opens with it.
        onboarding.nextButton.performClick();
        idle();
        assertEquals(12, page());
        register("eve@mail.test", "secret1");
        // The second registration with the same email lands on the login page with the email
        // filled in.
        assertEquals(15, page());
        assertEquals("eve@mail.test", ((TextView) onPage(R.id.email_field)).getText().toString());

        logIn("eve@mail.test", "secret1");
        // Logging in finishes the launcher and starts MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accessTheServerGivesAfterASignUpOpensTheLessons() {
        AppPreferences.setLastVisitedOnboarding(context, 12);
        start();
        register("gus@mail.test", "secret1");
        PurchaseStore lessons = new PurchaseStore(activity);
        // Purchase 2 is not held right after registering.
        assertFalse(lessons.isPurchased(2));
        // The server gives the new user a month of access to every course.
        Map<String, Object> access = new HashMap<>();
        access.put("course_id", 0);
        access.put("access_type", 5);
        access.put("buy_from", 5);
        access.put("purchase_status", 1);
        // The access ends thirty days after server time, 30 * 86400000 = 2592000000 ms later.
        access.put("end_date", AppUtils.getServerTime() + 86400000L * 30);
        // The document sits at app/subscription_v1/status/{uid}/access/promo, under the new user's
        // uid.
        FirebaseFirestore.getInstance().collection("app").document("subscription_v1").collection("status")
                .document(auth.getCurrentUser().getUid()).collection("access").document("promo").set(access);
        idle();
        // After idling, the written access makes purchase 2 held.
        assertTrue(lessons.isPurchased(2));
    }

    @Test
    public void wrongPasswordStaysAndResetGoesBackToTheLogin() {
        // The account exists before start, and skip_text goes from the first page straight to
        // login.
        auth.createUserWithEmailAndPassword("fay@mail.test", "secret1");
        start();
        tap(R.id.skip_text);
        assertEquals(15, page());

        logIn("fay@mail.test", "wrong1");
        // A wrong password shows a message dialog, keeps page 15 and leaves no user signed in.
        assertEquals(context.getString(R.string.wrong_password_message), dialogText(R.id.question_message));
        assertEquals(15, page());
        assertFalse(activity.isUserSignedIn());

        // The dialog's positive button opens forgot-password, 16; a reset with a padded email
        // mails the reset and returns to 15.
        press(R.id.question_positive);
        assertEquals(16, page());
        type(R.id.email_input, "  fay@mail.test ");
        tap(R.id.reset_password_button);
        assertTrue(auth.outbox.get("fay@mail.test").startsWith("resetPassword:"));
        assertEquals(15, page());

        tap(R.id.login_google_button);
        // Google sign-in is refused with an error dialog and no user.
        assertEquals("Sign-in with google.com is not available.", dialogText(R.id.error_message));
        assertFalse(activity.isUserSignedIn());
    }
}
