package u9;

/**
 * The access status of the user for one course, built from the stored purchases: the granting
 * product (sku), where it was bought (from), its access type (-1 none, 0 lifetime, 1 subscription,
 * other codes for web, points or promo access), its state and dates.
 */
public class SubscriptionInfo {
    public int courseId;
    public String sku;
    public int from;
    public String productType;
    public int type = -1;
    public String purchaseToken;
    public int period;
    public long startDate;
    public long endDate;
    public int status;
    public long autoResume;
    public boolean freeTrial;

    public SubscriptionInfo(int courseId) {
        this.courseId = courseId;
    }

    public int getCourseId() { return courseId; }

    public void setCourseId(int courseId) { this.courseId = courseId; }

    public String getSku() { return sku; }

    public void setSku(String sku) { this.sku = sku; }

    public int getFrom() { return from; }

    public void setFrom(int from) { this.from = from; }

    public void setProductType(String productType) { this.productType = productType; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }

    public int getPeriod() { return period; }

    public void setPeriod(int period) { this.period = period; }

    public void setStartDate(long startDate) { this.startDate = startDate; }

    /** The end of the paid period, when a subscription renews. */
    public long getRenewDate() { return endDate; }

    public void setEndDate(long endDate) { this.endDate = endDate; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    /** When a paused subscription resumes; 0 when it is not paused. */
    public long getPausedAt() { return autoResume; }

    public void setAutoResume(long autoResume) { this.autoResume = autoResume; }

    public void setFreeTrial(boolean freeTrial) { this.freeTrial = freeTrial; }
}
