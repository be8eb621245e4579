/*
 * Checks each paywall variant the onboarding shows, chosen by the remote config value
 * "trial_variant", starting the launcher directly on a paywall page. start(page, variant) sets
 * billing step state 1, stores the variant and the page, then starts the launcher and returns the
 * shown page's view. buy clicks twice, before and after PaidBilling.pay, checking the pager and
 * course access each time. tearDown resets app.StandIns after each test so a paid state does not
 * leak.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.billing.SubscriptionManager;
import app.res.R;

import com.android.billingclient.api.PaidBilling;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The onboarding's paywall pages as the launcher shows them: each shows the product list's plans
 * and prices; a buy ends unpaid with no access and no page change, and once billing is paid the
 * same buy goes on to page 7 (after the placement, 21) with access granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest extends OnboardingScreen {
    @After
    public void tearDown() {
        app.StandIns.reset();
    }

    /**
     * Starts the launcher where an earlier run left the onboarding (that run had the products
     * loaded), with that paywall variant.
     */
    private View start(int page, String variant) {
        // The step state is set and the looper idled before the launcher starts.
        BillingManager.getInstance(context).setStepState(1);
        idle();
        AppPreferences.setRemoteConfigJson(context, "trial_variant", variant);
        AppPreferences.setLastVisitedOnboarding(context, page);
        start();
        return shown();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void buy(View button, int next) {
        int page = onboarding.pager.getCurrentItem();
        // The course id is read before clicking, so both access checks use the same id.
        int course = AppUtils.getCurrentCourseId(context, true);
        button.performClick();
        idle();
        assertEquals(page, onboarding.pager.getCurrentItem());
        assertFalse(SubscriptionManager.getInstance(context).isAccessGranted(course));

        PaidBilling.pay();
        button.performClick();
        idle();
        assertEquals(next, onboarding.pager.getCurrentItem());
        assertTrue(SubscriptionManager.getInstance(context).isAccessGranted(course));
    }

    @Test
    public void theReviewsLeadToThePaywall() {
        start(3, "1");
        // The backButton moves the pager forward, from 3 to the paywall at 4.
        onboarding.backButton.performClick();
        idle();
        assertEquals(4, onboarding.pager.getCurrentItem());
    }

    @Test
    public void trialScreen() {
        View root = start(4, "1");
        // The course's words and phrases, counted in its content.
        assertEquals(context.getString(R.string.words_count, "9"), text(root, R.id.words_text));
        // The expected counts, 9 words and 3 phrases, are formatted into the same string resources
        // the page uses.
        assertEquals(context.getString(R.string.phrases_count, "3"), text(root, R.id.phrases_text));
        buy(root.findViewById(R.id.subscribe_button), 7);
    }

    @Test
    public void planCards() {
        View root = start(4, "3");
        // Variant 3 shows a monthly price of $6.99 and a yearly price of $39.99.
        assertTrue(text(root, R.id.monthly_price).contains("$6.99"));
        assertTrue(text(root, R.id.yearly_price).contains("$39.99"));
        buy(root.findViewById(R.id.button_text), 7);
    }

    @Test
    public void optionCards() {
        View root = start(4, "5");
        assertTrue(text(root.findViewById(R.id.subscription_option), R.id.price_detail_text).contains("$39.99"));
        // The trial button turns the cards into a carousel of plans.
        root.findViewById(R.id.trial_button).performClick();
        idle();
        assertTrue(text(root, R.id.price_text_overlay).contains("$39.99"));
        // In this variant the buy is the bottom panel, not a button.
        buy(root.findViewById(R.id.bottom_panel), 7);
    }

    @Test
    public void planListAndItsChooserDialog() {
        View root = start(4, "7");
        assertTrue(text(root, R.id.Gc).contains("$39.99"));
        assertEquals(context.getString(R.string.continue_text), text(root, R.id.continue_button));
        // Continue opens a chooser dialog, and the buy happens inside it.
        root.findViewById(R.id.continue_button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        buy(dialog.findViewById(R.id.buy_button), 7);
        // The paid buy also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fallbackPlanList() {
        View root = start(4, "6");
        assertTrue(text(root, R.id.Gc).contains("$39.99"));
        buy(root.findViewById(R.id.action_button), 7);
    }

    @Test
    public void discountedPlan() {
        // The offer code is stored before start, and the page shows $39.99 struck out next to
        // $19.99, half of it.
        AppPreferences.setNewOnBoardingOffer(context, "m12d50");
        View root = start(4, "1");
        assertEquals("$39.99", text(root, R.id.old_price_text));
        assertEquals("$19.99", text(root, R.id.price_text));
        buy(root.findViewById(R.id.purchase_button), 7);
    }

    @Test
    public void trialOfferThenTrialPlanList() {
        AppPreferences.setRemoteConfigJson(context, "offer_language", "7");
        // With offer_language set to "7", the action button on page 5 opens the trial plan list
        // priced at $29.99.
        start(5, "1").findViewById(R.id.action_button).performClick();
        idle();
        View root = shown();
        assertEquals("$29.99", text(root, R.id.current_price));
        buy(root.findViewById(R.id.subscribe_button), 7);
    }

    @Test
    public void freeTrialAfterThePlacement() {
        start(19, "1");
        // Page 19 comes after the placement, and there the paid buy moves on to 21 rather than 7.
        buy(onboarding.backButton, 21);
    }
}
