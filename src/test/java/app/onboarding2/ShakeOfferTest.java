/*
 * Robolectric test of a purchase offer that stays hidden until the device is shaken three times
 * and that closes once a purchase goes through. The test loads a product catalogue into the
 * application context and registers a fake accelerometer with the shadow sensor manager. It then
 * passes the fragment an offer, looked up by code, through its arguments. Each shake is one strong
 * reading followed by two seconds of looper time. After the third shake the purchase container
 * must show, priced against the yearly plan. A click before PaidBilling.pay() leaves the fragment
 * in place, and the same click after it removes the fragment.
 */
package app.onboarding2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.billing.SubscriptionManager;
import app.res.R;

import com.airbnb.lottie.LottieTask;
import com.android.billingclient.api.PaidBilling;
import com.norvotix.utils.SubscriptionProduct;
import com.norvotix.utils.SubscriptionProductTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShakeOfferTest {

    @Test
    public void threeShakesOpenTheOfferAndABuyClosesIt() {
        // Animations load on the test thread: a background load may finish after the last idle.
        LottieTask.EXECUTOR = Runnable::run;
        Context context = RuntimeEnvironment.getApplication();
        // Runs before SubscriptionManager.getInstance is first used below, so the offer lookup by
        // code has products to search.
        SubscriptionProductTest.load(context, "com.fel.one.subscription");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Without a registered accelerometer, getDefaultSensor returns null and no readings could
        // reach the fragment.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        PurchaseOfferFragment offer = new PurchaseOfferFragment();
        Bundle args = new Bundle();
        // OfferHolder lets the offer go into the Bundle as a Serializable.
        args.putSerializable("product", new SubscriptionProduct.OfferHolder(SubscriptionManager.getInstance(context).getOfferByCode("m12d50", true)));
        offer.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, offer).commitNow();
        shadowOf(getMainLooper()).idle();
        View root = offer.getView();
        // Before any shake the purchase controls must be hidden.
        assertEquals(View.GONE, root.findViewById(R.id.purchase_container).getVisibility());

        for (int shake = 1; shake <= 3; shake++) {
            // 40 on the x axis is far above gravity's 9.8 m/s²; timestamps are in nanoseconds, so
            // the three readings fall one second apart.
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{40, 0, 0}).setTimestamp(shake * 1000000000L).build());
            // Two seconds of looper time after each reading let any delayed reaction to it run
            // before the next reading is sent.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.purchase_container).getVisibility());
        // A subscription offer: its price against the yearly plan's.
        assertEquals("$39.99", ((TextView) root.findViewById(R.id.old_price)).getText().toString());

        // This first click comes before PaidBilling.pay(), and the assert below expects the
        // fragment to still fill the container.
        root.findViewById(R.id.first_purchase_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        PaidBilling.pay();
        // The same button clicked again after pay() is expected to remove the offer fragment from
        // the container.
        root.findViewById(R.id.first_purchase_button).performClick();
        shadowOf(getMainLooper()).idle();
        app.StandIns.reset();
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }
}
