package models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a list of AnswerItem in a Bundle.
 */
public class AnswerListSerializable implements Serializable {
    public final ArrayList items;

    public AnswerListSerializable(ArrayList items) {
        this.items = items;
    }

    public ArrayList<AnswerItem> getItems() {
        return items;
    }
}
