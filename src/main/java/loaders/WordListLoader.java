/*
 * Runs the word lookups off the main thread on WordsTask.EXECUTOR and hands the list back through
 * a Handler on the main looper. A caller sets the listener, calls execute, and may call cancel.
 * The volatile cancelled flag is what drops a late result, because the posted runnable checks it
 * on the main thread.
 */
package loaders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Future;

import loaderparams.WordListParams;
import repository.GameDataLoader;
import repository.WordsTask;

/**
 * Loads the words of a favourites session (WordEntry, in the given order) from the content
 * database in the background. The listener hears on the main thread, unless the load was
 * cancelled.
 */
public class WordListLoader {
    public final Context context;
    public final int gameType, languageId, secondLanguageId;
    public LoadCallback listener;
    public Future<?> future;
    public volatile boolean cancelled;

    public interface LoadCallback {
        void onLoaded(ArrayList list);
    }

    public WordListLoader(Context context, int gameType, int languageId, int secondLanguageId) {
        this.context = context;
        this.gameType = gameType;
        this.languageId = languageId;
        this.secondLanguageId = secondLanguageId;
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    public void execute(WordListParams params) {
        Handler main = new Handler(Looper.getMainLooper());
        // A single GameDataLoader serves the whole load, and it is built on the calling thread
        // before the task is submitted.
        GameDataLoader loader = new GameDataLoader(context, gameType, languageId, secondLanguageId, AppUtils.getCode(languageId), 0, 0, null);
        future = WordsTask.EXECUTOR.submit(() -> {
            ArrayList words = new ArrayList<>();
            for (int[] info : params.words) {
                // Each word is looked up alone by its app (info[1]) and id (info[0]), so the list
                // follows the order of params.words. For example, {{7,2,0},{3,3,1}} loads word 7
                // of app 2, then word 3 of app 3.
                words.addAll(loader.loadWordsByIds(info[1], new ArrayList<>(Collections.singletonList(info[0]))));
            }
            main.post(() -> {
                if (!cancelled && listener != null) {
                    listener.onLoaded(words);
                }
            });
        });
    }

    public void cancel(boolean interrupt) {
        // The flag is set before the future is cancelled, so even a task that has already finished
        // and posted its result is ignored.
        cancelled = true;
        if (future != null) {
            future.cancel(interrupt);
        }
    }
}
