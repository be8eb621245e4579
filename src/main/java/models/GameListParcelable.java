package models;

import java.util.ArrayList;

/**
 * Carries the games of a round (GameItem) in a Bundle.
 */
public class GameListParcelable extends ListParcelable {
    public static final Creator<GameListParcelable> CREATOR = creator(GameListParcelable::new, GameListParcelable[]::new);

    public GameListParcelable(ArrayList list) {
        super(list);
    }

    public ArrayList getGames() {
        return list;
    }
}
