package models;

import java.util.ArrayList;

/**
 * Carries every word of the course, the choices of the spelling games, in a Bundle.
 */
public class AllWordsParcelable extends ListParcelable {
    public static final Creator<AllWordsParcelable> CREATOR = creator(AllWordsParcelable::new, AllWordsParcelable[]::new);

    public AllWordsParcelable(ArrayList list) {
        super(list);
    }
}
