package q8;

import android.view.View;

import endscreens.EndScreenFragment;
import p8.RuleItem;

/**
 * The explanation that opens a level group (101): the rule or the letters, with their words.
 * Continuing goes on with the lesson.
 */
public class GameFragmentType101 extends EndScreenFragment {
    @Override
    public void setUp() {
        RuleItem level = (RuleItem) args.getSerializable("alphabetLearnLevelsData");
        titleText.setText(level.getTitle());
        showInfo(level.getText());
        closeButton.setVisibility(View.GONE);
    }
}
