// Stands in for an outside SDK that the build left under the shrunk name hj.q_2 and that no
// caller identifies: MainActivity hands it the user's premium state on start.
package hj;

/**
 * The SDK's singleton; i(premium) records the premium state it is given.
 */
public class q_2 {
    private static final q_2 INSTANCE = new q_2();
    public boolean premium;

    public static q_2 e() {
        return INSTANCE;
    }

    public void i(boolean premium) {
        this.premium = premium;
    }
}
