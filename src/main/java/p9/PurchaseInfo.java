package p9;

/**
 * A stored purchase that did not come from Play (web store, points or promo code), with the title
 * of its course in the user's native language.
 */
public class PurchaseInfo {
    public int courseId;
    public String courseTitle;
    public int platform;
    public int access;
    public long renew;
    public int state;
    public boolean uploaded;
    public int period;
    public String productId;
    public String productDetails;

    public PurchaseInfo(int courseId, String courseTitle, int platform, int access, long renew, int state, boolean uploaded,
                        int period, String productId, String productDetails) {
        this.courseId = courseId;
        this.courseTitle = courseTitle;
        this.platform = platform;
        this.access = access;
        this.renew = renew;
        this.state = state;
        this.uploaded = uploaded;
        this.period = period;
        this.productId = productId;
        this.productDetails = productDetails;
    }

    public int getCourseId() { return courseId; }

    public String getCourseTitle() { return courseTitle; }

    public int getPlatform() { return platform; }

    public int getAccess() { return access; }

    public long getRenew() { return renew; }

    public int getState() { return state; }

    public int getPeriod() { return period; }
}
