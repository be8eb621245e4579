// Stands in for Firebase Performance Monitoring's Trace (com.google.firebase.perf.metrics).
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/**
 * A running trace; stop() logs how long it ran.
 */
public class Trace {
    private final String name;
    private final long startMillis = SystemClock.elapsedRealtime();

    public Trace(String name) {
        this.name = name;
    }

    public void stop() {
        Log.d("FirebasePerformance", name + ": " + (SystemClock.elapsedRealtime() - startMillis) + " ms");
    }
}
