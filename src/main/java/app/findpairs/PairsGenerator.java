/*
 * Builds a 12-card board of six word pairs on a background thread and hands it to a registered
 * CardsLoadedListener on the UI thread. Candidate word ids come from forgotten words, words found
 * for several day offsets and learned items; they are de-duplicated, shuffled and kept only if
 * listed in the bundled asset of allowed ids. Each kept word gives one text card and one icon card
 * with consecutive positions. A skip period stored in preferences can suppress loading, and
 * recordProgress stores progress for a word matched in the game.
 */
package app.findpairs;

import android.app.Activity;
import android.content.Context;

import app.billing.TimeTracker;
import app.billing.WordRepository;
import app.core.ProgressStore;
import app.data.ForgottenWord;
import app.data.LearnedItem;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class PairsGenerator {

    public final ProgressStore progressStore;
    public LoaderListenerHolder callbackHolder;

    public PairsGenerator(Context context) {
        progressStore = new ProgressStore(context);
    }

    /**
     * Reports null without starting a thread while the tracked total time exceeds the skip
     * timestamp by less than the skip value in seconds, unless force is set; that report happens
     * on the calling thread.
     */
    public void loadCardsAsync(final Context context, boolean force) {
        final int courseId = AppUtils.getCourseId(context);

        long start = new TimeTracker().getTotalTime(context, courseId);
        long last = AppPreferences.getFindPairsSkipTimestamp(context, courseId);
        // Minutes to seconds: a stored value of 5 gives 300. With total time 1000 and timestamp
        // 800 the gap is 200, below 300, so nothing loads unless forced.
        int limit = AppPreferences.getFindPairsSkipValue(context, courseId) * 60;

        new StringBuilder("T:").append(start).append(" sec, ").append("L:").append(last).append("sec, S:").append(limit).append("sec(").append((limit / 60)).append("), R:").append((start - last)).append("sec");

        // Report no cards while the waiting period has not passed, unless forced
        if (((start - last) < limit) && !force) {
            LoaderListenerHolder holder = callbackHolder;
            if (holder != null && holder.listener != null) {
                callbackHolder.listener.onCardsLoaded(null);
            }
        } else {
            // Repository and asset reads run off the UI thread; the result is posted back through
            // the Activity, so context must be an Activity.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    ArrayList<Integer> listIdBank = readWordIds(context);
                    ArrayList<Integer> listIdComplete = new ArrayList<>();

                    WordRepository wordRepository = new WordRepository(context, courseId);
                    ArrayList<ForgottenWord> forgottenList;
                    ArrayList<LearnedItem> listLearned;
                    ArrayList<String> listDaysTime;
                    ArrayList<Integer> reviewTimeList = new ArrayList<Integer>();

                    String courseCode = AppUtils.getCourseCode(context, 2);

                    // Ids arrive as strings and are parsed; contains compares boxed Integers by
                    // value, so each id is added once across all three sources.
                    forgottenList = wordRepository.getForgottenWords(2, courseCode);

                    if (!forgottenList.isEmpty()) {
                        new StringBuilder("forgottenList size: ").append(forgottenList.size());

                        for (int i = 0; i < forgottenList.size(); i++) {
                            if (forgottenList.get(i).getWordIds() != null && !forgottenList.get(i).getWordIds().isEmpty()) {
                                for (int j = 0; j < forgottenList.get(i).getWordIds().size(); j++) {
                                    if (listIdComplete.contains(Integer.parseInt(forgottenList.get(i).getWordIds().get(j))) == false) {
                                        listIdComplete.add(Integer.parseInt(forgottenList.get(i).getWordIds().get(j)));
                                    }
                                }
                            }
                        }
                    }

                    // Day offsets are queried in turn, oldest first; ids already collected are
                    // skipped.
                    reviewTimeList.add(-180);
                    reviewTimeList.add(-90);
                    reviewTimeList.add(-30);
                    reviewTimeList.add(-14);
                    reviewTimeList.add(-7);

                    for (int j = 0; j < reviewTimeList.size(); j++) {
                        listDaysTime = wordRepository.getWordIdsForDays(2, reviewTimeList.get(j), courseCode);
                        if (!listDaysTime.isEmpty()) {
                            new StringBuilder("listDaysTime size: ").append(listDaysTime.size());

                            for (int i = 0; i < listDaysTime.size(); i++) {
                                if (listIdComplete.contains(Integer.parseInt(listDaysTime.get(i))) == false) {
                                    listIdComplete.add(Integer.parseInt(listDaysTime.get(i)));
                                }
                            }
                        }
                    }

                    // Learned entries nest their ids one level deeper, in the items of each entry.
                    listLearned = wordRepository.getLearnedItems(2, courseCode, 6);
                    if (!listLearned.isEmpty()) {
                        new StringBuilder("listLearned size: ").append(listLearned.size());

                        for (int i = 0; i < listLearned.size(); i++) {
                            if (listLearned.get(i).getItems() != null && !listLearned.get(i).getItems().isEmpty()) {
                                for (int j = 0; j < listLearned.get(i).getItems().size(); j++) {
                                    LearnedItem item = listLearned.get(i).getItems().get(j);
                                    if (item.getWordIds() != null && !item.getWordIds().isEmpty()) {
                                        for (int m = 0; m < item.getWordIds().size(); m++) {
                                            if (listIdComplete.contains(Integer.parseInt(item.getWordIds().get(m))) == false) {
                                                listIdComplete.add(Integer.parseInt(item.getWordIds().get(m)));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    new StringBuilder("listWordsId size: ").append(listIdComplete.size());

                    ArrayList<PairCard> result = new ArrayList<>();

                    // Shuffling before the bank filter picks a random subset of eligible words on
                    // each load.
                    Collections.shuffle(listIdComplete);
                    int countCard = 1;
                    // Each id in the bank adds two cards with positions countCard and countCard +
                    // 1, so the first pair gets 1 and 2, the next 3 and 4; the loop stops once 12
                    // cards, six pairs, exist.
                    for (int i = 0; i < listIdComplete.size(); i++) {
                        if (listIdBank.contains(listIdComplete.get(i))) {
                            // Only the first card of a pair carries the word text.
                            result.add(new PairCard(countCard, listIdComplete.get(i), getWordText(context, listIdComplete.get(i))));
                            result.add(new PairCard(countCard + 1, listIdComplete.get(i)));
                            countCard += 2;
                        }

                        if (result.size() >= 12) {
                            break;
                        }
                    }

                    // Mixes the pair cards across the board; positions stay unique and travel with
                    // the cards, which the fragment uses as view tags.
                    Collections.shuffle(result);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Fewer than 12 cards, as when too few candidates are in the bank, is
                            // reported as null. The listener is read when this runnable runs, not
                            // when loading started.
                            LoaderListenerHolder holder = callbackHolder;
                            if (holder != null && holder.listener != null)
                                holder.listener.onCardsLoaded((result.size() < 12) ? null : result);
                        }
                    });
                }
            };
            thread.start();
        }
    }

    /**
     * Reads the whole asset into one string and parses it as a JSON array of integers; if reading
     * or parsing fails the returned list is empty, so no candidate passes the bank filter.
     */
    public final ArrayList<Integer> readWordIds(Context context) {
        ArrayList<Integer> listIdInt = new ArrayList<>();
        try {
            if (context != null) {
                StringBuilder total = new StringBuilder();

                InputStream inputStream = context.getAssets().open("find_pairs_words.json");

                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                r.close();
                inputStream.close();

                try {
                    JSONArray listIdJson = new JSONArray(total.toString());

                    for (int i = 0; i < listIdJson.length(); i++) {
                        listIdInt.add((Integer) listIdJson.get(i));
                    }
                } catch (JSONException e) {
                    new StringBuilder("JSONException. ").append(e.getMessage()).append(" ");
                }
            }
        } catch (IOException e) {
            new StringBuilder("IOException. ").append(e.getMessage()).append(" ");
        }
        new StringBuilder("size. ").append(listIdInt.size()).append(" ");

        return listIdInt;
    }

    public String getWordText(Context context, int wordId) {
        String result = AppUtils.getWordText(context, AppUtils.getCourseId(context), wordId);

        return result;
    }

    /**
     * The fragment calls this for each matched word right after onCardMatched.
     */
    public void recordProgress(int wordId) {
        progressStore.addProgress(2, wordId, 1.0f);
    }

    public void setLoadListener(CardsLoadedListener listener) {
        ensureLoaderListener().listener = listener;
    }

    public interface CardsLoadedListener {
        void onCardsLoaded(ArrayList list);
    }

    /**
     * Creates the holder on first use so setLoadListener can be called at any time; loading only
     * reads it and never creates one.
     */
    public final LoaderListenerHolder ensureLoaderListener() {
        LoaderListenerHolder holder = callbackHolder;
        if (holder != null) {
            return holder;
        }
        callbackHolder = new LoaderListenerHolder();
        return callbackHolder;
    }

    public static class LoaderListenerHolder {
        public CardsLoadedListener listener;

        public LoaderListenerHolder() {
        }
    }

}
