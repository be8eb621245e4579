package l8;

/** Bus event from a rules game to its host: the action to take (1 = go back). */
public class GameResultEvent {

    public final int action;

    public GameResultEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
