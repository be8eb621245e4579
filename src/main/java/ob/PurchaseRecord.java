/*
 * Holds one stored record as mutable public fields that the constructor fills all at once and that
 * one getter per field reads back; nothing here checks, converts or derives a value.
 */
package ob;

/**
 * One access document from the server's subscription status, as it is stored locally.
 */
public class PurchaseRecord {
    public String documentId;
    public int courseId;
    public String productId;
    public int familyType;
    public int accessType;
    public int platform;
    public int state;
    public int period;
    public boolean autoRenewing;
    public long startDate;
    public long endDate;
    public long autoResume;

    /**
     * Arguments go in the same order as the fields, and several neighbours share a type (state and
     * period are ints; startDate, endDate and autoResume are longs), so swapping two of them still
     * compiles and silently stores wrong values.
     */
    public PurchaseRecord(String documentId, int courseId, String productId, int familyType, int accessType, int platform, int state,
                          int period, boolean autoRenewing, long startDate, long endDate, long autoResume) {
        this.documentId = documentId;
        this.courseId = courseId;
        this.productId = productId;
        this.familyType = familyType;
        this.accessType = accessType;
        this.platform = platform;
        this.state = state;
        this.period = period;
        this.autoRenewing = autoRenewing;
        this.startDate = startDate;
        this.endDate = endDate;
        this.autoResume = autoResume;
    }

    public String getDocumentId() { return documentId; }

    public int getCourseId() { return courseId; }

    public String getProductId() { return productId; }

    public int getFamilyType() { return familyType; }

    public int getAccessType() { return accessType; }

    public int getPlatform() { return platform; }

    public int getState() { return state; }

    public int getPeriod() { return period; }

    public boolean isAutoRenewing() { return autoRenewing; }

    public long getStartDate() { return startDate; }

    public long getEndDate() { return endDate; }

    public long getAutoResume() { return autoResume; }
}
