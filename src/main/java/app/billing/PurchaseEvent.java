package app.billing;

/** Bus event about a purchase (2, after an update is confirmed): its time, state, product type and course. */
public class PurchaseEvent {

    public final long time;
    public final int state;
    public final int type;
    public final int courseId;

    public PurchaseEvent(long time, int state, int type, int courseId) {
        this.time = time;
        this.state = state;
        this.type = type;
        this.courseId = courseId;
    }
}
