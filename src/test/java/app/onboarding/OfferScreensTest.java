/*
 * Places two offer fragments over a bare FragmentActivity and checks their labels and their buy
 * buttons. Products are loaded with SubscriptionProductTest.load before the offer is built, and
 * the fragment is committed into android.R.id.content. buyAndClose clicks the buy button twice:
 * before PaidBilling.pay the offer must still be the content fragment, and after it the content
 * must be empty. tearDown calls app.StandIns.reset after each test, so a paid state does not carry
 * into the next test.
 */
package app.onboarding;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.billing.ProductDetails;
import app.billing.SubscriptionManager;
import app.res.R;

import com.android.billingclient.api.PaidBilling;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SubscriptionProductTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The offer screens laid over an activity: a buy ends unpaid with the offer still open, and once
 * paid the same buy closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OfferScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.StandIns.reset();
    }

    /**
     * Each click is followed by two seconds of looper time so the purchase flow's posted work
     * finishes before the content is checked.
     */
    private void buyAndClose(FragmentActivity activity, Fragment offer, int button) {
        offer.getView().findViewById(button).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        PaidBilling.pay();
        offer.getView().findViewById(button).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void trialOffer() {
        SubscriptionProductTest.load(context, "com.fel.one.subscription");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrialOfferFragment2 offer = new TrialOfferFragment2();
        // Takes the offer with code "m12t7" from the loaded subscription, and the label asserted
        // below promises a seven-day trial.
        offer.setPlan(SubscriptionManager.getInstance(context).getOfferByCode("m12t7", true));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, offer).commitNow();
        shadowOf(getMainLooper()).idle();
        assertEquals("Start your 7-day free trial", ((TextView) offer.getView().findViewById(R.id.purchaseButton)).getText().toString());
        buyAndClose(activity, offer, R.id.purchaseButton);
    }

    @Test
    public void lifetimeDiscount() {
        ArrayList<ProductDetails> lifetime = SubscriptionProductTest.load(context, "com.fel.premium.lifetime", "com.fel.premium.lifetime.50off");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PromoDialogFragment offer = new PromoDialogFragment();
        // Indexes follow the order of the ids passed to load: the regular product first, the 50%
        // off one second.
        offer.setRegularPlan(lifetime.get(0).getSubscriptionProduct());
        offer.setDiscountPlan(lifetime.get(1).getSubscriptionProduct());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, offer).commitNow();
        shadowOf(getMainLooper()).idle();
        // The button shows $49.99 and the badge shows -50%.
        assertEquals("$49.99", ((TextView) offer.getView().findViewById(R.id.tv_txt_btn_procent)).getText().toString());
        assertEquals("-50%", ((TextView) offer.getView().findViewById(R.id.text_off)).getText().toString());
        buyAndClose(activity, offer, R.id.llt_btn_buy);
        // Once the paid buy closes the offer, access is granted for the current course id.
        assertTrue(SubscriptionManager.getInstance(context).isAccessGranted(AppUtils.getCurrentCourseId(context, true)));
    }
}
