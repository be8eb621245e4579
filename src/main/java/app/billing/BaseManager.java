package app.billing;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import ob.PurchaseRecord;

/**
 * How server purchase documents are keyed in the local table. Play rows of subscription and
 * lifetime SKUs are stored for all courses (course 0, period 0): the course they are bound to is
 * kept in their purchase detail.
 */
public class BaseManager {

    /**
     * A document without a store is a Play purchase (1); promo access (5) always comes from a
     * promo code (platform 5).
     */
    public final int resolvePlatform(int buyFrom, int accessType) {
        return accessType == 5 ? 5 : (buyFrom > 0 ? buyFrom : 1);
    }

    /**
     * A document that names no product is stored under its platform number.
     */
    public final String resolveProductId(int platform, String productId) {
        return productId == null || productId.isEmpty() ? String.valueOf(platform) : productId;
    }

    public final int resolveStoredCourseId(String productId, int courseId, int platform) {
        return platform == 1 && (AppUtils.getSubscriptionSkus().contains(productId) || AppUtils.isLifetimeProduct(productId)) ? 0 : courseId;
    }

    public final int resolveStoredPeriod(int platform, int period) {
        return platform == 1 ? 0 : period;
    }

    /**
     * Keeps one record per stored row (course, product, access and period, as saved), the one that
     * ends last.
     */
    public final ArrayList<PurchaseRecord> removeDuplicates(ArrayList<PurchaseRecord> records) {
        ArrayList<PurchaseRecord> result = new ArrayList<>();
        for (PurchaseRecord record : records) {
            PurchaseRecord same = null;
            for (PurchaseRecord kept : result) {
                if (kept.getProductId().equals(record.getProductId()) && kept.getAccessType() == record.getAccessType()
                        && resolveStoredCourseId(kept.getProductId(), kept.getCourseId(), kept.getPlatform()) == resolveStoredCourseId(record.getProductId(), record.getCourseId(), record.getPlatform())
                        && resolveStoredPeriod(kept.getPlatform(), kept.getPeriod()) == resolveStoredPeriod(record.getPlatform(), record.getPeriod())) {
                    same = kept;
                }
            }
            if (same == null) {
                result.add(record);
            } else if (record.getEndDate() > same.getEndDate()) {
                result.set(result.indexOf(same), record);
            }
        }
        return result;
    }
}
