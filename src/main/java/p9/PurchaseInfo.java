package p9;

import com.norvotix.utils.AppUtils;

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

    public int getPlatform() { return platform; }

    public int getAccess() { return access; }

    public long getRenew() { return renew; }

    public int getState() { return state; }

    public int getPeriod() { return period; }

    /** As the store lists it: the course, the platform as its type, the access as its status. */
    public int getLanguageId() { return courseId; }

    public String getTitle() { return courseTitle; }

    public int getType() { return platform; }

    public int getStatus() { return access; }

    public long getTime() { return renew; }

    public String getDateText() { return AppUtils.formatDate(renew, "dd.MM.yyyy"); }

    /** Bought in another store or granted by a code, so no points were spent. */
    public int getPoints() { return 0; }
}
