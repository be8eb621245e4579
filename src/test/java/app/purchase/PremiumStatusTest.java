/*
 * Checks that a pushed offer stays valid for one day from its stored timestamp, measured against
 * server time. At exactly 86,400,000 ms old the offer still counts. One millisecond older,
 * hasOfferOne is false and only the "offer" value has been reset to 0.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "com.norvotix.utils")
public class PremiumStatusTest {

    @Test
    public void aPushedOfferLastsExactlyOneDay() {
        Context context = RuntimeEnvironment.getApplication();
        // An empty anonymous subclass gives the test an instance whose context field it can set
        // directly.
        PremiumStatus status = new PremiumStatus() { };
        status.context = context;
        // Both keys hold the same value, 30, so the asserts below can tell which of them was
        // reset.
        AppPreferences.setOneSignal(context, "offer", 30);
        AppPreferences.setOneSignal(context, "offer_one", 30);
        AppPreferences.setOneSignalTimestamp(context, AppUtils.getServerTime() - 86400000L);
        assertTrue(status.hasOfferOne());

        AppPreferences.setOneSignalTimestamp(context, AppUtils.getServerTime() - 86400001L);
        assertFalse(status.hasOfferOne());
        // Only "offer" is cleared; "offer_one" waits for the next check.
        assertEquals(0, AppPreferences.getOneSignal(context, "offer"));
        assertEquals(30, AppPreferences.getOneSignal(context, "offer_one"));
    }
}
