package favoritedata;

import android.content.Context;

import com.norvotix.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import app.data.GroupManager;

/**
 * One row of the favourites of a table (the favourites of one course): a group (type 1), a word
 * (type 2) or a phrase (type 3). A group's children are its groups and words. Id 1 is a table's
 * root group, which a new FavoriteData stands for until another id is set.
 */
public class FavoriteData implements Serializable {
    public int id = 1, type = 1, category, level, groupType;
    public String table, title;
    public boolean checked;
    public ArrayList<FavoriteData> children;

    public FavoriteData() {
    }

    public FavoriteData(int id, int type, String table, String title) {
        this.id = id;
        this.type = type;
        this.table = table;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCategory() {
        return category;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The table's root group, shown under the favourites title. */
    public boolean isDefault() {
        return id == 1 && type == 1;
    }

    public ArrayList<FavoriteData> getChildren() {
        return children;
    }

    public ArrayList<FavoriteData> getItems() {
        return children;
    }

    /** Replaced in place, so an adapter that shows the list sees the new rows. */
    public void setChildren(ArrayList<FavoriteData> list) {
        if (children == null || list == null) {
            children = list;
        } else if (children != list) {
            children.clear();
            children.addAll(list);
        }
    }

    public void setItems(ArrayList<FavoriteData> items) {
        setChildren(items);
    }

    /** The words and phrases of this group and its groups: {id, app, times answered right}. */
    public ArrayList<int[]> getWords(Context context) {
        return new GroupManager(context, AppUtils.getLanguageId(context)).getWords(table, id);
    }
}
