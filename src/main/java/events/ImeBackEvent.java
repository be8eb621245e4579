package events;

import com.norvotix.widgets.SmartEditText;

/**
 * Bus event of a game screen: 1 exit the game, 2 show the keyboard for a field, 3 hide it,
 * 4 close the result screen, 5 finish the game.
 */
public class ImeBackEvent {

    public final int appId;
    public final int gameId;
    public final int type;
    public final SmartEditText editText;

    public ImeBackEvent(int type) {
        this(0, 0, type);
    }

    public ImeBackEvent(int appId, int gameId, int type) {
        this.appId = appId;
        this.gameId = gameId;
        this.type = type;
        this.editText = null;
    }

    public ImeBackEvent(int type, SmartEditText editText) {
        this.appId = 0;
        this.gameId = 0;
        this.type = type;
        this.editText = editText;
    }

    public int getType() {
        return type;
    }

    public int getGameId() {
        return gameId;
    }

    public SmartEditText getEditText() {
        return editText;
    }
}
