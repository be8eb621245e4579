package app.onboarding;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.billing.SubscriptionManager;
import app.res.R;

import com.android.billingclient.api.PaidBilling;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Each paywall page of the onboarding: it shows the product list's plans and prices; a buy ends
 * unpaid with no access and no page change, and once billing is paid the same buy goes on to page
 * 7 with access granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaywallTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int page = -1;
    private OnboardDialog header;

    @After
    public void tearDown() {
        PaidBilling.unpaid();
        SubscriptionManager.instance = null;
    }

    private View show(BaseFragment fragment) {
        // The onboarding tells billing it started, which loads the paywall's products.
        BillingManager.getInstance(context).setStepState(1);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment.setNavigator(new OnboardingHost.Navigator() {
            public void onNextPressed() { }

            public void onBackPressed() { }

            public void onPageSelected(int target) { page = target; }

            public void onStateUpdated(OnboardDialog state) { header = state; }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return fragment.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void buy(View button) {
        int course = AppUtils.getCurrentCourseId(context, true);
        button.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, page);
        assertFalse(SubscriptionManager.getInstance(context).isAccessGranted(course));

        PaidBilling.pay();
        button.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(7, page);
        assertTrue(SubscriptionManager.getInstance(context).isAccessGranted(course));
    }

    @Test
    public void planListAndItsChooserDialog() {
        View root = show(new FallbackPlanFragment());
        assertTrue(text(root, R.id.Gc).contains("$39.99"));
        root.findViewById(R.id.continue_button).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        buy(dialog.findViewById(R.id.buy_button));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void planCards() {
        View root = show(new OnboardPlansFragment());
        assertTrue(text(root, R.id.monthly_price).contains("$6.99"));
        assertTrue(text(root, R.id.yearly_price).contains("$39.99"));
        buy(root.findViewById(R.id.button_text));
    }

    @Test
    public void optionCards() {
        View root = show(new SubscriptionFragment2());
        assertTrue(text(root.findViewById(R.id.subscription_option), R.id.price_detail_text).contains("$39.99"));
        buy(root.findViewById(R.id.bottom_panel));
    }

    @Test
    public void discountedPlan() {
        View root = show(new SubscriptionOfferFragment());
        assertEquals("$39.99", text(root, R.id.old_price_text));
        assertEquals("$19.99", text(root, R.id.price_text));
        buy(root.findViewById(R.id.purchase_button));
    }

    @Test
    public void freeTrialAfterThePlacement() {
        View root = show(new FreeTrialFragment());
        int course = AppUtils.getCurrentCourseId(context, true);
        header.getStepListener().onStepClick(root);
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, page);
        assertFalse(SubscriptionManager.getInstance(context).isAccessGranted(course));

        PaidBilling.pay();
        header.getStepListener().onStepClick(root);
        shadowOf(getMainLooper()).idle();
        assertEquals(21, page);
        assertTrue(SubscriptionManager.getInstance(context).isAccessGranted(course));
    }

    @Test
    public void trialOfferLeadsToTheEnd() {
        show(new TrialOfferFragment()).findViewById(R.id.accept_button).performClick();
        assertEquals(7, page);
    }

    @Test
    public void trialPlanList() {
        View root = show(new OnboardTrialFragment());
        assertEquals("$29.99", text(root, R.id.current_price));
        buy(root.findViewById(R.id.subscribe_button));
    }
}
