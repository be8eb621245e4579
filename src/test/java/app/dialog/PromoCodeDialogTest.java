/*
 * Runs the whole MainActivity, opens the promo code dialog through the More menu, types codes and
 * reads back the texts of whatever dialog is latest after Activate. Each test sets up its inputs
 * before the activity is built: an AccessCodes entry, a FirebaseAuth sign-in, or an inline Lottie
 * executor. The teardown destroys the activity and resets StandIns. Every step advances the main
 * looper by one second so work posted by clicks and fragment changes completes.
 */
package app.dialog;

import static android.os.Looper.getMainLooper;
import static com.norvotix.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.billing.SubscriptionManager;
import app.onboarding.SubscriptionOfferFragment2;
import app.res.R;

import com.airbnb.lottie.LottieTask;
import com.android.billingclient.api.PaidBilling;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.functions.AccessCodes;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Promo codes typed into the More menu's promo code dialog, answered from the codes file. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeDialogTest {
    /**
     * The application context, whose SubscriptionManager and string resources the assertions read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Each test must set controller before it ends, since the teardown uses it
        // unconditionally.
        controller.pause().stop().destroy();
        app.StandIns.reset();
    }

    private static void later() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the promo code dialog from the More menu. */
    private Dialog open() {
        MainActivity activity = controller.get();
        activity.findViewById(R.id.dash_menu_more).performClick();
        later();
        // The More screen is the fragment tagged with the More menu id added to
        // "dash_bottom_fragment_". The second child of its content (index 1) opens the promo code
        // dialog.
        View menu = activity.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_more).getView();
        ((ViewGroup) menu.findViewById(R.id.dash_screen_content)).getChildAt(1).performClick();
        later();
        return ShadowDialog.getLatestDialog();
    }

    /** Types a code, taps Activate and gives back what the message dialog says. */
    private static String activate(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.promo_input)).setText(code);
        // A disabled button takes no tap.
        View button = dialog.findViewById(R.id.promo_activate_button);
        if (button.isEnabled()) {
            button.performClick();
        }
        later();
        // texts joins the texts of the message dialog's whole view tree, so the checks only test
        // that the expected string is contained.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void codesAreCheckedAndACourseSubscriptionGrantsPremium() throws Exception {
        // The code is registered before the activity is built so that activation can find it.
        AccessCodes.add("SUBSCRIBE-COURSE-1", "all_in_one_subscription_course", 1);
        FirebaseAuth.getInstance().signInAnonymously();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        later();
        // Read before activating, so the access check after activation is for the same course.
        int course = AppUtils.getCurrentCourseId(context, true);
        Dialog dialog = open();
        // A code made only of spaces counts as empty.
        assertTrue(activate(dialog, "  ").contains(context.getString(R.string.promo_code_empty)));
        // The dialog stays for the code to be typed again.
        assertTrue(activate(dialog, "NO-SUCH-CODE").contains(context.getString(R.string.promo_code_invalid)));

        // Access is checked before and after activation, so the grant must come from this code.
        assertFalse(SubscriptionManager.getInstance(context).isAccessGranted(course));
        assertTrue(activate(open(), "SUBSCRIBE-COURSE-1").contains(context.getString(R.string.promo_code_subscription_course_single)));
        assertTrue(SubscriptionManager.getInstance(context).isAccessGranted(course));
        // The lowercase form of the used code reports already used, so matching ignores case and
        // the code works only once.
        assertTrue(activate(open(), "subscribe-course-1").contains(context.getString(R.string.promo_code_already_used)));
    }

    @Test
    public void anOfferCodeOpensTheDiscountedPlan() {
        // Lottie tasks run inline on the test thread, so the offer screen's animations load
        // without a background executor.
        LottieTask.EXECUTOR = Runnable::run;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        later();
        assertTrue(activate(open(), "OFFER-30").contains(context.getString(R.string.promo_code_offer_available)));
        // error_button on the offer message dialog leads to the discounted plan screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.error_button).performClick();
        later();
        Fragment offer = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(offer instanceof SubscriptionOfferFragment2);
        assertEquals("$41.99", ((TextView) offer.getView().findViewById(R.id.priceText)).getText().toString());
        // pay() is set only around the purchase tap and undone right after it.
        PaidBilling.pay();
        offer.getView().findViewById(R.id.purchaseButton).performClick();
        later();
        PaidBilling.unpaid();
        assertTrue(SubscriptionManager.getInstance(context).isAccessGranted(AppUtils.getCurrentCourseId(context, true)));
    }

    @Test
    public void offlineClosesWithTheConnectionError() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        later();
        Dialog dialog = open();
        // The network is removed after the dialog is already open, so the lack of connection is
        // met at Activate, not when opening.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(activate(dialog, "HINTS-EASY").contains(context.getString(R.string.no_connection_message)));
        // Unlike an invalid code, a connection error closes the promo dialog.
        assertFalse(dialog.isShowing());
    }
}
