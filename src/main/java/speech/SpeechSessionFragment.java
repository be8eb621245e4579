package speech;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import app.res.R;
import app.wordplay.speech.WordPlayFragment;
import gamebase.BaseGameFragment;
import model.WpArgs;
import model.WpEvent;
import models.WordEntry;

/**
 * The learning session of a circle (201 words, 301 phrases): one word page per word of the round.
 * "Say it" starts the page's speech check, and a correctly spoken word counts as its answer;
 * continue goes to the next page, and after the last one the round goes on. In player mode each
 * page asks the media session to play its word.
 */
public class SpeechSessionFragment extends BaseGameFragment {
    @Override
    public void setUp() {
        bodyText.setVisibility(View.GONE);
        wordText.setVisibility(View.GONE);
        answerField.setVisibility(View.GONE);
        checkButton.setVisibility(View.GONE);
        sayButton.setVisibility(playerMode ? View.GONE : View.VISIBLE);
        showPage();
    }

    public void showPage() {
        if (position >= words.size()) {
            gameHost.onLevelComplete(getAppId(), indexGame, right, wrong, true);
            return;
        }
        WordEntry word = (WordEntry) words.get(position);
        Bundle pageArgs = new Bundle();
        pageArgs.putParcelable("WPDescription", new WpArgs(word.getWordId(), AppUtils.getWordsDatabaseId(getContext())));
        pageArgs.putInt("index", position);
        pageArgs.putInt("GameType", host.gameType);
        WordPlayFragment page = new WordPlayFragment();
        page.setArguments(pageArgs);
        getChildFragmentManager().beginTransaction().replace(R.id.game_page_container, page).commit();

        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (playerMode && controller != null) {
            controller.getTransportControls().playFromMediaId(String.valueOf(word.getWordId()), null);
        }
    }

    /**
     * Shows the current page again after the player mode's pause screen.
     */
    public void returnToSession() {
        showPage();
    }

    @Override
    public void onNext() {
        gameHost.incrementProgress(true);
        position++;
        showPage();
    }

    @Override
    public void onSay() {
        if (position < words.size()) {
            EventBus.getDefault().post(new WpEvent(4, ((WordEntry) words.get(position)).getWordId()));
        }
    }
}
