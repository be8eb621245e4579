/*
 * Tests that IntegrityChecker stores Play Integrity's refusal in AppPreferences and retries only
 * after a too-many-requests error. The first test only idles the main looper, so the check started
 * as the app starts runs to its stored result. The second test builds a checker directly and feeds
 * handleTokenTask failed tasks. Error -3 leaves the result empty a minute later, while error -8
 * stores the refusal after a five-second retry.
 */
package app.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityServiceException;
import com.norvotix.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The integrity check records Play Integrity's refusal, and asks again only when it was too busy. */
@RunWith(RobolectricTestRunner.class)
public class IntegrityCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theAppsStartStoresTheRefusal() {
        shadowOf(getMainLooper()).idle();
        assertEquals("Verification-Failed { Integrity API error (-1): Integrity API is not available on this device. }",
                AppPreferences.getIntegrityCheckResult(context));
    }

    @Test
    public void onlyTooManyRequestsIsRetried() {
        shadowOf(getMainLooper()).idle();
        // Marked complete with a result before the checker is built, so construction starts no
        // check of its own; clearing the result afterwards means only handleTokenTask can write
        // it.
        AppPreferences.setIntegrityCheckResult(context, "x");
        AppPreferences.setIntegrityCheckCompleted(context);
        IntegrityChecker checker = new IntegrityChecker(context);
        AppPreferences.setIntegrityCheckResult(context, "");
        // Error -3 is not retried: a full minute later nothing has been stored.
        checker.handleTokenTask("n", 0, Tasks.forException(new IntegrityServiceException(-3, "network")));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("", AppPreferences.getIntegrityCheckResult(context));

        // Error -8 schedules a retry: still empty at 4 s, and the retried check stores the refusal
        // by 5 s.
        checker.handleTokenTask("n", 0, Tasks.forException(new IntegrityServiceException(-8, "too many requests")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("", AppPreferences.getIntegrityCheckResult(context));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Verification-Failed { Integrity API error (-1): Integrity API is not available on this device. }",
                AppPreferences.getIntegrityCheckResult(context));
    }
}
