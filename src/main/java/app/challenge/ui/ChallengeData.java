package app.challenge.ui;

import android.content.Context;

import com.google.firebase.storage.FirebaseStorage;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Scanner;

/**
 * The day's challenge of the current course. Its word comes from the course's challenge file in
 * Firebase Storage (challenge/<languageId>.json, a list of {id, word}; the day number picks the
 * entry) and is kept for the day with AppPreferences.setChallengeWord. The challenge time is when
 * the user finished that word, 0 until then.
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
}
