package app.premium;

/** Bus event: premium access was granted or changed (1: by a promo code). */
public class PremiumChangedEvent {

    public final int source;

    public PremiumChangedEvent(int source) {
        this.source = source;
    }
}
