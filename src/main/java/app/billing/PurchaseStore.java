package app.billing;

import android.content.Context;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

/**
 * What the player owns of a course: its subscription record, active (1) or expired (2). A course's
 * games are unlocked while a record is active.
 */
public class PurchaseStore {
    public final Context context;

    public PurchaseStore(Context context) {
        this.context = context;
    }

    public boolean isUnlocked(int appId, int stageId) {
        for (Record record : getRecords(stageId, appId)) {
            if (record.getStatus() == 1) {
                return true;
            }
        }
        return false;
    }

    /** The current course's games of that app are paid for. */
    public boolean isPurchased(int appId) {
        return isUnlocked(appId, AppUtils.getCurrentCourse(context));
    }

    /**
     * 2 offers the bonus points: for a course that is not sold (inactive), past level 1, while the
     * bonus was not taken (-1); 0 offers nothing.
     */
    public int getBonusOfferType(int courseId, int appId, int level, int bonusValue, boolean inactive) {
        return inactive && level > 1 && bonusValue != -1 ? 2 : 0;
    }

    public ArrayList<Record> getRecords(int stageId, int appId) {
        ArrayList<Record> records = new ArrayList<>();
        records.add(new Record(stageId, SubscriptionManager.getInstance(context).isCourseActive(stageId) ? 1 : 2));
        return records;
    }

    /**
     * 5 when a level the placement test found (after at least one attempt, above the first) can
     * be opened because the course is owned; 0 otherwise.
     */
    public int getLevelState(int courseId, int appId, int level, int placementCount, boolean purchased) {
        return purchased && placementCount > 0 && level > 1 ? 5 : 0;
    }

    public static class Record {
        public final int id;
        public final int status;

        public Record(int id, int status) {
            this.id = id;
            this.status = status;
        }

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }
    }
}
