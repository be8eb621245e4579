package app.onboarding2;

import com.norvotix.activities.baseGames.RulesActivity;

/**
 * The streak screen of the alphabet and rules lessons (30): the study days of the week, to share.
 * Closing it goes on with the lesson.
 */
public class AlphabetGameFragment extends ResultFragment {
    @Override
    public void onDestroyView() {
        if (isRemoving() && getActivity() instanceof RulesActivity && ((RulesActivity) getActivity()).currentFragment == this) {
            ((RulesActivity) getActivity()).onGameFinished(100, 0L);
        }
        super.onDestroyView();
    }
}
