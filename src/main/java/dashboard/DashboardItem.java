/*
 * Holds a topic's id and title, fixed at construction, plus a subitem list set afterwards; it is
 * Serializable so it can be written out whole.
 */
package dashboard;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A topic row of the course dashboard with its subtopics (DashboardSubItem).
 */
public class DashboardItem implements Serializable {
    public final int id;
    public final String title;
    /**
     * Null until setSubItems is called; the list is raw, so element types are not checked.
     */
    public ArrayList subItems;

    public DashboardItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList getSubItems() {
        return subItems;
    }

    public void setSubItems(ArrayList subItems) {
        this.subItems = subItems;
    }
}
