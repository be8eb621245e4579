/*
 * Wraps a list so ListParcelable can parcel it; CREATOR rebuilds instances through the list
 * constructor.
 */
package dashboard;

import java.util.ArrayList;

import models.ListParcelable;

/**
 * Carries the dashboard topics (DashboardItem) in a Bundle.
 */
public class DashboardListParcelable extends ListParcelable {
    public static final Creator<DashboardListParcelable> CREATOR = creator(DashboardListParcelable::new, DashboardListParcelable[]::new);

    public DashboardListParcelable(ArrayList list) {
        super(list);
    }

    public ArrayList getItems() {
        return list;
    }
}
