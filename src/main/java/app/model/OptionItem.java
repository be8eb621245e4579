package app.model;

/**
 * One row of an options dialog: the action id the dialog acts on, its icon, title and an
 * optional description.
 */
public class OptionItem {
    public final int id, iconRes;
    public final String title, description;

    public OptionItem(int id, int iconRes, String title, String description) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
    }

    public OptionItem(int id, int iconRes, String title) {
        this(id, iconRes, title, null);
    }

    public int getId() {
        return id;
    }
}
