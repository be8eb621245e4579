package repository;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.billing.WordRepository;
import dashboard.DashboardItem;
import dashboard.DashboardSubItem;
import database.DatabaseProvider;

/**
 * Progress of the course's dashboard: the subtopics of a topic with how far their words are
 * learned, and the bonus levels the finished subtopics open.
 */
public class ProgressHelper {
    public final Context context;
    public final int stageId;

    public ProgressHelper(Context context, int stageId) {
        this.context = context;
        this.stageId = stageId;
    }

    /**
     * The subtopics of the topic in stored order, each with its learned and reviewed shares.
     */
    public ArrayList loadSubItems(Context context, DashboardItem item, int topicId, int appId, String languageCode, boolean refresh) {
        ArrayList<DashboardSubItem> subItems = new ArrayList<>();
        WordRepository.ProgressCalculator calculator = new WordRepository(context, stageId).new ProgressCalculator();
        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery("Select MediaID, InfoS1 from Media where TypeID = 2 and ParentMediaID = ? order by OrderID",
                String.valueOf(topicId));
        while (cursor.moveToNext()) {
            float[] phases = calculator.getPhases(appId, topicId, cursor.getInt(0), languageCode);
            subItems.add(new DashboardSubItem(cursor.getInt(0), cursor.getString(1), new DashboardSubItem.Progress(phases[1], phases[2])));
        }
        cursor.close();
        return subItems;
    }

    /**
     * The first entry is the number of finished subtopics of the course, each of which opens a
     * bonus level.
     */
    public int[] getBonusLevels(Context context) {
        int finished = 0;
        WordRepository.ProgressCalculator calculator = new WordRepository(context, stageId).new ProgressCalculator();
        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery("Select s.MediaID, t.MediaID, t.InfoN3 from Media as s join Media as t"
                + " on s.ParentMediaID = t.MediaID where s.TypeID = 2 and t.TypeID = 1 and t.LanguageID = ?", String.valueOf(stageId));
        while (cursor.moveToNext()) {
            float[] phases = calculator.getPhases(cursor.getInt(2), cursor.getInt(1), cursor.getInt(0), null);
            if (phases[0] == 0 && phases[1] + phases[2] > 0) {
                finished++;
            }
        }
        cursor.close();
        return new int[]{finished};
    }
}
