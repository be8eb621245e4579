package app.goal;

/**
 * One daily goal choice in GoalAdapter.
 */
public class GoalItem {

    public int id;
    public int iconRes;
    public String title;
    public String description;
    public boolean selected;

    public GoalItem(int id, int iconRes, String title, String description, boolean selected) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
