// Stands in for Firebase Performance Monitoring (com.google.firebase.perf, not served by any
// registry): traces are timed and written to the log.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Starts named traces.
 */
public class FirebasePerformance {

    public static Trace startTrace(String traceName) {
        return new Trace(traceName);
    }
}
