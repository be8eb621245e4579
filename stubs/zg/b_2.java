// Stands in for an outside SDK that the build left under the shrunk name zg.b_2 and that no
// caller identifies: MainActivity starts it, as tracking, only when the user allows tracking.
package zg;

/**
 * The tracking SDK's singleton; a() starts tracking, which here only records that it started.
 */
public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    public boolean started;

    public static b_2 b() {
        return INSTANCE;
    }

    public void a() {
        started = true;
    }
}
