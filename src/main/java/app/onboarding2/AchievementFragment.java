package app.onboarding2;

import android.view.View;

import app.core.AchievementManager;
import app.res.R;
import endscreens.EndScreenFragment;

/**
 * The achievement screen (37): what the lesson reached, with a button that shares its card.
 * Continuing goes on.
 */
public class AchievementFragment extends EndScreenFragment {
    public AchievementManager.AchievementData achievementData;

    @Override
    public void setUp() {
        super.setUp();
        achievementData = (AchievementManager.AchievementData) args.getSerializable("achievementData");
        if (achievementData != null) {
            bodyText.setText(achievementData.description);
            sayButton.setText(R.string.achievement_share);
            sayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSay() {
        new ShareDialogFragment().showForCard(getParentFragmentManager(), 37, achievementData);
    }
}
