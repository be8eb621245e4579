/*
 * Tests the family invite dialog against a local invite server that is started once for the whole
 * class and stopped after it. Before each test, a fresh activity gets the server's URL through the
 * "servers" preferences, and a user is signed in so that a token exists. The invite helpers fill
 * the email field and tap confirm. They then pump the main looper until a dialog with an error
 * message appears, and return that dialog's title and message. The server keeps the last request
 * body and Authorization header, which the tests read to check what was actually sent.
 */
package app.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.res.R;
import invite.FamilyInviteServer;

/** Inviting a family member: the address is checked, then posted with the user's token. */
@RunWith(RobolectricTestRunner.class)
public class FamilyInviteDialogTest {
    /**
     * Static because it is created in the BeforeClass method. Every test reads its lastBody and
     * lastAuthorization, and those fields keep whatever the previous request left.
     */
    private static FamilyInviteServer server;
    private Activity activity;

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the server take any free port; url() then gives the address the dialog must
        // use.
        server = new FamilyInviteServer(0);
    }

    @AfterClass
    public static void close() {
        server.stop();
    }

    @Before
    public void signIn() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit() writes synchronously, so the URL is stored before the dialog reads it.
        activity.getSharedPreferences("servers", Context.MODE_PRIVATE).edit().putString("family_invite_url", server.url()).commit();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // A failed sign-in means the account is missing, so it is created instead, and the token
        // check later has a current user either way.
        if (auth.signInWithEmailAndPassword("owner@family.test", "secret1").getException() != null) {
            auth.createUserWithEmailAndPassword("owner@family.test", "secret1");
        }
    }

    @After
    public void signOut() {
        // Clears the state kept in StandIns so nothing from this test reaches the next.
        app.StandIns.reset();
    }

    /** Types the address, taps invite and waits for the message that answers it. */
    private String[] invite(String email) throws InterruptedException {
        // Every single-argument invite uses subscription "family-1".
        return invite("family-1", email);
    }

    private String[] invite(String subscriptionId, String email) throws InterruptedException {
        FamilyInviteDialog invite = new FamilyInviteDialog();
        invite.showInviteDialog(activity, subscriptionId);
        ((EditText) invite.dialog.findViewById(R.id.email_input)).setText(email);
        invite.dialog.findViewById(R.id.confirm_button).performClick();
        // The request leaves the main thread, so the loop alternates draining the looper and
        // sleeping. It stops as soon as the latest dialog has an error_message view, or after 250
        // × 20 ms, about 5 s.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().findViewById(R.id.error_message) == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        // Index 0 is the answer's title and index 1 its message.
        return new String[]{((TextView) shown.findViewById(R.id.error_title)).getText().toString(),
                ((TextView) shown.findViewById(R.id.error_message)).getText().toString()};
    }

    @Test
    public void invalidAddressShowsTheInvalidEmailMessageAndSendsNothing() throws Exception {
        // Cleared first so that a request from an earlier test cannot satisfy the assertNull
        // below.
        server.lastBody = null;
        assertEquals(activity.getString(R.string.invalid_email_message), invite("friend@family")[1]);
        // An empty address gets the same invalid-email message as one with no dot in its domain.
        assertEquals(activity.getString(R.string.invalid_email_message), invite("")[1]);
        // Still null, so both rejections happened before any request was made.
        assertNull(server.lastBody);
    }

    @Test
    public void validAddressIsSentWithTheTokenAndTheAnswerShown() throws Exception {
        assertEquals(activity.getString(R.string.invite_status_2_title), invite("friend@family.test")[0]);
        JSONObject body = new JSONObject(server.lastBody);
        // Both fields are joined into one string so that a single assertion checks them together.
        assertEquals("friend@family.test family-1", body.getString("email") + " " + body.getString("subscriptionId"));
        // getIdToken(true) fetches a fresh token, and the header must be "Bearer " followed by
        // that token.
        String token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).getResult().getToken();
        assertEquals("Bearer " + token, server.lastAuthorization);

        // The same address invited a second time gets a different message than the first time.
        assertEquals(activity.getString(R.string.invite_status_10_message), invite("friend@family.test")[1]);
        assertEquals(activity.getString(R.string.invite_status_6_message), invite("owner@family.test")[1]);
        assertEquals(activity.getString(R.string.invite_status_8_message), invite("child@family.test")[1]);
        // The status 5 message is formatted with the argument "6".
        assertEquals(activity.getString(R.string.invite_status_5_message, "6"), invite("family-2", "friend@family.test")[1]);
        // These two answers are compared with literal text rather than string resources.
        assertEquals("Subscription id not found.", invite("family-9", "friend@family.test")[1]);
        assertEquals("Subscription id is not part of the family.", invite("single-1", "friend@family.test")[1]);
    }
}
