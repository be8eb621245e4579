package db;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import repository.GameDataLoader;

/**
 * The content a spelling or vocabulary game loads besides its own words: every word of the
 * course in the round's app (the choices), and the round's words shuffled.
 */
public class ContentDatabase {
    public final GameDataLoader loader;
    public final int appId;
    public final ArrayList words;
    public ArrayList allWords, dataList;

    public ContentDatabase(Context context, int appId, int gameType, int stageId, int mode, int topicId, GoalManager settings, ArrayList words) {
        this.loader = new GameDataLoader(context, gameType, stageId, mode, null, topicId, 0, settings);
        this.appId = appId;
        this.words = words;
    }

    public ArrayList getAllWords() {
        if (allWords == null) {
            allWords = loader.loadWords(appId);
        }
        return allWords;
    }

    public ArrayList getDataList() {
        if (dataList == null) {
            dataList = new ArrayList(words);
            Collections.shuffle(dataList);
        }
        return dataList;
    }
}
