package repository;

import android.os.Handler;
import android.os.Looper;

import com.norvotix.activities.baseGames.wpActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import db.ContentDatabase;
import db.GoalManager;

/**
 * Loads a game's content (ContentDatabase) for the spelling and vocabulary games. Small rounds
 * read it at once; large ones run execute in the background, and the callback hears on the main
 * thread when it is done, unless the task was cancelled.
 */
public class WordsTask extends ContentDatabase {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public Callback callback;
    public Future<?> future;
    public volatile boolean cancelled;

    public WordsTask(wpActivity host, int appId, int gameType, int stageId, int mode, int topicId, int subtopicId, GoalManager settings, ArrayList words) {
        super(host, appId, gameType, stageId, mode, topicId, settings, words);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void execute(int type) {
        Handler main = new Handler(Looper.getMainLooper());
        future = EXECUTOR.submit(() -> {
            getAllWords();
            getDataList();
            main.post(() -> {
                if (!cancelled && callback != null) {
                    callback.onLoaded(this);
                }
            });
        });
    }

    public void cancel(boolean interrupt) {
        cancelled = true;
        if (future != null) {
            future.cancel(interrupt);
        }
    }

    public interface Callback {
        void onLoaded(ContentDatabase db);
    }
}
