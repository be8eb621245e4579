package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries the end screen's word groups through the saved instance state.
 */
public class SerializableList implements Serializable {
    public final ArrayList<WordGroup> list;

    public SerializableList(ArrayList<WordGroup> list) {
        this.list = list;
    }

    public ArrayList<WordGroup> getList() {
        return list;
    }
}
