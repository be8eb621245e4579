package events;

/** Bus message between screens: a type, with an optional text payload (an email) or a status (1 = ok). */
public class EventMessage {

    /** The premium state changed (a purchase, a promo code or a server sync). */
    public static final Integer TYPE_PREMIUM_CHANGED = 1;
    public static final Integer code = TYPE_PREMIUM_CHANGED;
    public static final int CODE = TYPE_PREMIUM_CHANGED;

    public final int type;
    public final String data;
    public final int status;

    public EventMessage(int type) {
        this(type, null);
    }

    public EventMessage(int type, String data) {
        this.type = type;
        this.data = data;
        this.status = 0;
    }

    public EventMessage(int type, int status) {
        this.type = type;
        this.data = null;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }
}
