package model;

/**
 * Bus event of the word pages: a type, with the word it is about, a flag, a page's height and
 * centre, or a screen orientation and value, as each type needs.
 */
public class WpEvent {

    public final int type;
    public int wordId;
    public boolean flag;
    public int height;
    public float y;
    public int orientation;
    public int value;

    public WpEvent(int type, boolean flag) {
        this.type = type;
        this.flag = flag;
    }

    public WpEvent(int type, int wordId) {
        this.type = type;
        this.wordId = wordId;
    }

    public WpEvent(int type, int orientation, int value) {
        this.type = type;
        this.orientation = orientation;
        this.value = value;
    }

    public WpEvent(int type, int wordId, int height, float y) {
        this.type = type;
        this.wordId = wordId;
        this.height = height;
        this.y = y;
    }

    public int getType() {
        return type;
    }

    public int getWordId() {
        return wordId;
    }
}
