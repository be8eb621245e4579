package vocabularydata;

import java.util.ArrayList;

import models.ListParcelable;

/**
 * Carries the shuffled words of game 306 in a Bundle.
 */
public class DataListParcelable extends ListParcelable {
    public static final Creator<DataListParcelable> CREATOR = creator(DataListParcelable::new, DataListParcelable[]::new);

    public DataListParcelable(ArrayList list) {
        super(list);
    }
}
