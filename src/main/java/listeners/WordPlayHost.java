package listeners;

/**
 * What a word page asks of the activity that shows it: which phonetic line to show for an app,
 * and where to report a started speech input and a correctly spoken word.
 */
public interface WordPlayHost {
    int getWpType(int appId);

    void onSpeechStarted();

    void onCorrectAnswer(int appId, int gameId, int wordId, String word, int answer);
}
