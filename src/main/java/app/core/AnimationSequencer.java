package app.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Drives a step-by-step animation from shakes of the device: each shake runs the step once, until
 * next() ends the sequence.
 */
public class AnimationSequencer implements SensorEventListener {

    public interface Step {
        void onStep();
    }

    /** A shake is an acceleration above 2.5 g; shakes closer than half a second count once. */
    private static final float SHAKE_G = 2.5f;
    private static final long SHAKE_GAP_MS = 500;

    public final SensorManager sensors;
    public Step step;
    public long lastShake;

    public AnimationSequencer(Context context) {
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start(Step step) {
        this.step = step;
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void next() {
        sensors.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (g > SHAKE_G && event.timestamp / 1000000 - lastShake > SHAKE_GAP_MS) {
            lastShake = event.timestamp / 1000000;
            step.onStep();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
