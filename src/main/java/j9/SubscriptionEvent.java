package j9;

/** Bus event: the subscription state of the user changed. */
public class SubscriptionEvent {

    public final int type;

    public SubscriptionEvent(int type) {
        this.type = type;
    }
}
