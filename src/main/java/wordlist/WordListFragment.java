package wordlist;

import android.view.View;

import java.util.ArrayList;

import app.res.R;
import gamebase.BaseGameFragment;
import models.WordEntry;

/**
 * Word list shown instead of a game ("resource_arg_1".."_5": app, requested screen, direction,
 * list mode, language). Mode 2 is the placement test's list, whose start button begins the test;
 * a locked game (no mode) offers the store. Closing leaves the requested screen.
 */
public class WordListFragment extends BaseGameFragment {
    public ArrayList entries;

    public void setWords(ArrayList entries) {
        this.entries = entries;
    }

    @Override
    public void setUp() {
        int listMode = args.getInt("resource_arg_4");
        ArrayList shown = new ArrayList();
        for (Object item : host.words) {
            if (entries == null || entries.contains(((WordEntry) item).getWordId())) {
                shown.add(item);
            }
        }
        showInfo(getString(listMode == 2 ? R.string.placement_list_text : R.string.word_list_text) + listWords(shown));
        nextButton.setText(listMode == 2 ? R.string.game_start : R.string.word_list_unlock);
        nextButton.setVisibility(listMode == 2 || listMode == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNext() {
        if (args.getInt("resource_arg_4") == 2) {
            gameHost.openGameByType();
        } else {
            host.openShop();
        }
    }

    @Override
    public void onClose() {
        gameHost.onGameExit(args.getInt("resource_arg_1"), args.getInt("resource_arg_2"));
    }
}
