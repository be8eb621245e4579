package app.data;

import android.content.Context;
import android.database.Cursor;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import database.AppDatabase;
import database.DatabaseHelper;
import favoritedata.FavoriteData;

/**
 * The learner's favourite groups of words and phrases, kept in the content database. A table holds
 * the favourites of one course (AppUtils.getTableKey): FavoriteGroups its groups under their parent
 * group, FavoriteItems the words (AppID 2) and phrases (AppID 3) in each group. Group 1 is the
 * root of every table. Whether a word was answered comes from the course's WordProgress.
 */
public class GroupManager {
    public final Context context;
    public final int languageId;
    public GroupActionListener groupActionListener;

    public interface GroupActionListener {
        void onGrouped();
    }

    public GroupManager(Context context, int languageId) {
        this.context = context;
        this.languageId = languageId;
        DatabaseHelper.getInstance(context).execute("CREATE TABLE IF NOT EXISTS FavoriteItems (LanguageID INTEGER, AppID INTEGER, GroupID INTEGER, ItemID INTEGER)");
        DatabaseHelper.getInstance(context).execute("CREATE TABLE IF NOT EXISTS FavoriteGroups (GroupID INTEGER PRIMARY KEY, LanguageID INTEGER, ParentID INTEGER, Title TEXT)");
    }

    public AppDatabase db() {
        return DatabaseHelper.getInstance(context);
    }

    /**
     * True while the word is in one of the app's favourite groups of the course.
     */
    public boolean isFavorite(Context context, int appId, int wordId) {
        Cursor cursor = DatabaseHelper.getInstance(context).rawQuery("Select 1 from FavoriteItems where LanguageID = ? and AppID = ? and ItemID = ?",
                String.valueOf(languageId), String.valueOf(appId), String.valueOf(wordId));
        boolean favorite = cursor.getCount() > 0;
        cursor.close();
        return favorite;
    }

    public void setGroupActionListener(GroupActionListener listener) {
        groupActionListener = listener;
    }

    /** The rows of a group: its groups, then its words and phrases. */
    public ArrayList<FavoriteData> loadGroups(String table, int groupId) {
        String key = String.valueOf(AppUtils.getTableKey(table)), id = String.valueOf(groupId);
        Cursor cursor = db().rawQuery("Select GroupID, 1, Title from FavoriteGroups where LanguageID = ? and ParentID = ?"
                + " union all Select f.ItemID, f.AppID, m.InfoS1 from FavoriteItems as f join Media as m on m.MediaID = f.ItemID"
                + " where f.LanguageID = ? and f.GroupID = ?", key, id, key, id);
        ArrayList<FavoriteData> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(new FavoriteData(cursor.getInt(0), cursor.getInt(1), table, cursor.getString(2)));
        }
        cursor.close();
        return list;
    }

    public ArrayList<FavoriteData> getItems(String table, int groupId) {
        return loadGroups(table, groupId);
    }

    /** A group can take groups, words and phrases once it exists: the root or one of the table's groups. */
    public boolean canCreateGroup(String table, int groupId) {
        Cursor cursor = db().rawQuery("Select 1 from FavoriteGroups where LanguageID = ? and GroupID = ?",
                String.valueOf(AppUtils.getTableKey(table)), String.valueOf(groupId));
        boolean exists = groupId == 1 || cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public boolean canAddGroup(String table, int groupId) {
        return canCreateGroup(table, groupId);
    }

    public boolean canSetLevel(String table, int groupId) {
        return canCreateGroup(table, groupId);
    }

    /** A group can be practised once it or one of its groups holds a word or phrase. */
    public boolean canPractice(String table, int groupId) {
        return !getWords(table, groupId).isEmpty();
    }

    /** {id, app, times answered right} of each word and phrase in the group and its groups. */
    public ArrayList<int[]> getWords(String table, int groupId) {
        String key = String.valueOf(AppUtils.getTableKey(table));
        Cursor cursor = db().rawQuery("With recursive g(id) as (Select ? union Select f.GroupID from FavoriteGroups as f, g"
                + " where f.ParentID = g.id and f.LanguageID = ?)"
                + " Select f.ItemID, f.AppID, ifnull(p.Correct, 0) from FavoriteItems as f left join WordProgress as p"
                + " on p.StageID = f.LanguageID and p.AppID = f.AppID and p.WordID = f.ItemID"
                + " where f.LanguageID = ? and f.GroupID in g", String.valueOf(groupId), key, key);
        ArrayList<int[]> words = new ArrayList<>();
        while (cursor.moveToNext()) {
            words.add(new int[]{cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)});
        }
        cursor.close();
        return words;
    }

    /** A new group inside parentId; its id follows the highest one in use, above the root's 1. */
    public FavoriteData createGroup(String table, int parentId, String title) {
        Cursor cursor = db().rawQuery("Select ifnull(max(GroupID), 1) + 1 from FavoriteGroups");
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        db().execute("Insert into FavoriteGroups (GroupID, LanguageID, ParentID, Title) values (?, ?, ?, ?)",
                id, AppUtils.getTableKey(table), parentId, title);
        return new FavoriteData(id, 1, table, title);
    }

    /** Adds the words (type 2) or phrases (type 3) to the group; those already in it stay once. */
    public void addItems(String table, int groupId, int type, ArrayList<Integer> ids) {
        int key = AppUtils.getTableKey(table);
        for (Integer id : ids) {
            db().execute("Insert into FavoriteItems (LanguageID, AppID, GroupID, ItemID) Select ?, ?, ?, ?"
                    + " where not exists (Select 1 from FavoriteItems where LanguageID = ? and GroupID = ? and ItemID = ?)",
                    key, type, groupId, id, key, groupId, id);
        }
    }

    public void renameGroup(String table, int groupId, String title) {
        db().execute("Update FavoriteGroups set Title = ? where LanguageID = ? and GroupID = ?", title, AppUtils.getTableKey(table), groupId);
    }

    /** Removes a word from the group, or a group with all it holds. */
    public void removeItem(String table, int groupId, FavoriteData item) {
        int key = AppUtils.getTableKey(table);
        if (item.getType() != 1) {
            db().execute("Delete from FavoriteItems where LanguageID = ? and GroupID = ? and ItemID = ?", key, groupId, item.getId());
            return;
        }
        String inGroup = " in (With recursive g(id) as (Select ? union Select f.GroupID from FavoriteGroups as f, g"
                + " where f.ParentID = g.id and f.LanguageID = ?) Select id from g)";
        db().execute("Delete from FavoriteItems where LanguageID = ? and GroupID" + inGroup, key, item.getId(), key);
        db().execute("Delete from FavoriteGroups where LanguageID = ? and GroupID" + inGroup, key, item.getId(), key);
    }

    /**
     * Moves the items from group fromId into group toId (a group with all it holds), then tells
     * the listener.
     */
    public void groupItems(String table, ArrayList<FavoriteData> items, int fromId, int toId) {
        int key = AppUtils.getTableKey(table);
        for (FavoriteData item : items) {
            if (item.getType() == 1) {
                db().execute("Update FavoriteGroups set ParentID = ? where LanguageID = ? and GroupID = ?", toId, key, item.getId());
            } else if (fromId != toId) {
                db().execute("Delete from FavoriteItems where LanguageID = ? and GroupID = ? and ItemID = ?", key, toId, item.getId());
                db().execute("Update FavoriteItems set GroupID = ? where LanguageID = ? and GroupID = ? and ItemID = ?", toId, key, fromId, item.getId());
            }
        }
        if (groupActionListener != null) {
            groupActionListener.onGrouped();
        }
    }

    /** The table's words and phrases count as never answered again. */
    public void resetTable(int key) {
        db().execute("Delete from WordProgress where StageID = ? and WordID in (Select ItemID from FavoriteItems where LanguageID = ?)", key, key);
    }
}
