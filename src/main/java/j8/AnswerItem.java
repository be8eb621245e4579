package j8;

import java.io.Serializable;

/**
 * A word answered wrong, or with the keyboard's help, in a rules lesson: the media type of the
 * level (2 for words), the lesson's topic, the game's rule, the level's Media row, the word, and
 * how many mistakes and keyboard answers it had.
 */
public class AnswerItem implements Serializable {
    public final int type, currentGame, currentRuleId, idStep, word, mistakes, openKeyboardCount;
    public final boolean isOpenKeyboard;

    public AnswerItem(int type, int currentGame, int currentRuleId, int idStep, int word, int mistakes, int openKeyboardCount, boolean isOpenKeyboard) {
        this.type = type;
        this.currentGame = currentGame;
        this.currentRuleId = currentRuleId;
        this.idStep = idStep;
        this.word = word;
        this.mistakes = mistakes;
        this.openKeyboardCount = openKeyboardCount;
        this.isOpenKeyboard = isOpenKeyboard;
    }

    public int getType() {
        return type;
    }

    public int getCurrentGame() {
        return currentGame;
    }

    public int getCurrentRuleId() {
        return currentRuleId;
    }

    public int getIdStep() {
        return idStep;
    }

    public int getWord() {
        return word;
    }

    public int getMistakes() {
        return mistakes;
    }

    public int getOpenKeyboardCount() {
        return openKeyboardCount;
    }

    // The same answer as the end screen reads it: the level's Media row within the lesson's rule.

    public int getMediaType() {
        return type;
    }

    public int getParentMediaId() {
        return currentGame;
    }

    public int getLevelId() {
        return currentRuleId;
    }

    public int getMediaId() {
        return idStep;
    }

    public int getWordId() {
        return word;
    }

    public boolean isCorrect() {
        return mistakes <= 0;
    }
}
