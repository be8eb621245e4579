/*
 * Wraps one SpeechRecognizer that is created on the first start and reused until a result or an
 * error destroys it; the next start then builds a new one. Mode and language are read at each
 * start and go into the recognition intent. A listener set beforehand gets the ready, result and
 * error calls from the recognizer's callbacks, while onEnd is sent only by stop.
 */
package helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Runs Android's speech recognizer for one answer at a time and reports to its listener: ready,
 * the best recognised text (null when nothing was recognised), end of speech and errors.
 */
public class SpeechRecognizerHelper implements RecognitionListener {
    /**
     * Passed as the maximum number of results; only the first result is ever handed on.
     */
    public int mode = 1;
    public String language;
    public Listener listener;
    public SpeechRecognizer recognizer;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isAvailable(Context context) {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }

    public void start(Context context) {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, mode);
        if (language != null) {
            // Locale names such as en_US are turned into the en-US form the recognizer expects.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.replace('_', '-'));
        }
        recognizer.startListening(intent);
    }

    /**
     * stop does not destroy the recognizer, so a later start reuses it; onEnd reaches the listener
     * even if nothing was started.
     */
    public void stop(Context context) {
        if (recognizer != null) {
            recognizer.stopListening();
        }
        if (listener != null) {
            listener.onEnd();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Released before the listener runs, so a listener that starts again at once gets a fresh
        // recognizer.
        release();
        if (listener != null) {
            listener.onResult(texts == null || texts.isEmpty() ? null : texts.get(0));
        }
    }

    private void release() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void onError(int error) {
        release();
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    /**
     * The end of speech is not reported here; the listener learns of it only through a result, an
     * error or stop.
     */
    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    public interface Listener {
        void onReady();

        void onResult(String speech);

        void onEnd();

        void onError(int error);
    }
}
