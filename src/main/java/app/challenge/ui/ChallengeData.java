package app.challenge.ui;

import android.content.Context;

import com.google.firebase.storage.FirebaseStorage;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import app.challenge.model.ChallengeGroup;
import app.challenge.model.ChallengeItem;

/**
 * The day's challenge of the current course. Its word comes from the course's challenge file in
 * Firebase Storage (challenge/<languageId>.json, a list of {id, word}; the day number picks the
 * entry) and is kept for the day with AppPreferences.setChallengeWord. The challenge time is when
 * the user finished that word, 0 until then. The day's attempts at the word (at most six) make the
 * challenge grid, one row each; every solved challenge adds the number of attempts it took to the
 * completed record.
 */
public class ChallengeData {

    public interface DownloadListener {
        void onErrorDownload(String error);

        void onDataExist();

        void onDownloaded();

        void onDownloading();
    }

    public DownloadListener downloadListener;

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /** Today's word already kept answers onDataExist; otherwise the file is fetched. */
    public void download(Context context, int languageId) {
        if (AppPreferences.getChallengeWord(context) != null) {
            downloadListener.onDataExist();
            return;
        }
        downloadListener.onDownloading();
        File file = new File(context.getFilesDir(), "challenge/" + languageId + ".json");
        file.getParentFile().mkdirs();
        FirebaseStorage.getInstance("gs://resources.example").getReference().child("challenge/" + languageId + ".json").getFile(file)
                .addOnSuccessListener(snapshot -> {
                    try (Scanner scanner = new Scanner(file, "UTF-8")) {
                        JSONArray words = new JSONArray(scanner.useDelimiter("\\A").next());
                        JSONObject word = words.getJSONObject(AppUtils.getCurrentDay() % words.length());
                        AppPreferences.setChallengeWord(context, word.getInt("id"), word.getString("word"));
                        downloadListener.onDownloaded();
                    } catch (Exception e) {
                        downloadListener.onErrorDownload(String.valueOf(e.getMessage()));
                    }
                })
                .addOnFailureListener(e -> downloadListener.onErrorDownload(e.getMessage()));
    }

    public long getChallengeTime(Context context) {
        return AppPreferences.getChallengeWordsTime(context, AppPreferences.getChallengeWordId(context));
    }

    /** Today's word id, the code of the grid. */
    public int getLevelCode(Context context) {
        return AppPreferences.getChallengeWordId(context);
    }

    /** Today's word when it has that id, else null. */
    public String getLevelName(Context context, int levelCode) {
        return levelCode == getLevelCode(context) ? AppPreferences.getChallengeWord(context) : null;
    }

    /** Cells in a row: one per letter of the word. */
    public int getGroupLevel(String word) {
        return word.length();
    }

    public ArrayList<String> getAttempts(Context context, int levelCode) {
        String saved = AppPreferences.getChallengePreferences(context).getString("challenge_attempts_" + levelCode, "");
        return saved.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved.split("\n")));
    }

    /**
     * One row per attempt at the word, one item per letter (up to the word's length): 1 when the
     * letter is in its place, 2 when the word has it elsewhere (counted once per letter of the
     * word), 3 otherwise.
     */
    public ArrayList<ChallengeGroup> getChallengeGroups(Context context, int levelCode, int size) {
        String word = getLevelName(context, levelCode).toLowerCase();
        ArrayList<ChallengeGroup> groups = new ArrayList<>();
        for (String attempt : getAttempts(context, levelCode)) {
            String guess = attempt.toLowerCase();
            int[] status = new int[Math.min(size, guess.length())];
            StringBuilder left = new StringBuilder();
            for (int i = 0; i < size; i++) {
                if (i < status.length && guess.charAt(i) == word.charAt(i)) {
                    status[i] = 1;
                } else {
                    left.append(word.charAt(i));
                }
            }
            ArrayList<ChallengeItem> items = new ArrayList<>();
            for (int i = 0; i < status.length; i++) {
                int at = left.indexOf(String.valueOf(guess.charAt(i)));
                if (status[i] == 0 && at >= 0) {
                    status[i] = 2;
                    left.deleteCharAt(at);
                }
                items.add(new ChallengeItem(String.valueOf(attempt.charAt(i)), status[i] == 0 ? 3 : status[i]));
            }
            groups.add(new ChallengeGroup(items));
        }
        return groups;
    }

    /** The attempts today's word took once solved (1 to 6), 0 while it is not. */
    public int getLevel(Context context) {
        ArrayList<String> attempts = getAttempts(context, getLevelCode(context));
        String word = AppPreferences.getChallengeWord(context);
        return !attempts.isEmpty() && attempts.get(attempts.size() - 1).equalsIgnoreCase(word) ? attempts.size() : 0;
    }

    /**
     * Keeps an attempt at today's word while it is unsolved and tries are left. The right word
     * sets the challenge time and adds its attempt count to the completed record.
     */
    public void addAttempt(Context context, String attempt) {
        int code = getLevelCode(context);
        ArrayList<String> attempts = getAttempts(context, code);
        String word = AppPreferences.getChallengeWord(context);
        if (word == null || attempts.size() >= 6 || getLevel(context) > 0) {
            return;
        }
        attempts.add(attempt.trim());
        android.content.SharedPreferences.Editor editor = AppPreferences.getChallengePreferences(context).edit();
        editor.putString("challenge_attempts_" + code, String.join("\n", attempts));
        if (attempt.trim().equalsIgnoreCase(word)) {
            editor.putString("challenge_completed", getCompleted(context) + attempts.size());
            AppPreferences.setChallengeWordsTime(context, code, AppUtils.getCurrentTimeMillis());
        }
        editor.apply();
    }

    /** One digit per solved challenge: the attempts it took. */
    public String getCompleted(Context context) {
        return AppPreferences.getChallengePreferences(context).getString("challenge_completed", "");
    }

    /** The day of the challenge and the tries it allows. */
    public String[] getStats() {
        return new String[]{AppUtils.formatDate(AppUtils.getCurrentDate(), "d MMMM"), "6"};
    }
}
