package app.model;

/** A banner over the store's list for a points subscription of another course. */
public class StoreBanner {
    public final int type;
    public final StoreOffer offer;

    public StoreBanner(int type, StoreOffer offer) {
        this.type = type;
        this.offer = offer;
    }

    public int getType() { return type; }

    public StoreOffer getOffer() { return offer; }
}
