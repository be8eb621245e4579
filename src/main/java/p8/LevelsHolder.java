package p8;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a lesson's level list (RuleItem) through the saved instance state.
 */
public class LevelsHolder implements Serializable {
    public final ArrayList levels;

    public LevelsHolder(ArrayList levels) {
        this.levels = levels;
    }

    public ArrayList getLevels() {
        return levels;
    }
}
