package i5;

/**
 * A purchase kept on the device (not read from Play), to be sent to the server.
 */
public class ContentDatabase {
    public String productId;
    public String purchaseToken;
    public String orderId;
}
