package app.goal;

import app.model.OptionItem;

/**
 * One daily goal choice in GoalAdapter: an option row that can be the selected one.
 */
public class GoalItem extends OptionItem {

    public boolean selected;

    public GoalItem(int id, int iconRes, String title, String description, boolean selected) {
        super(id, iconRes, title, description);
        this.selected = selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
