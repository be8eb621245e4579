/*
 * Keeps one shared SoundPool that plays up to four streams at once as game audio, plus a map from
 * file name to sound id; preload fills the map from the files folder, and clear releases the pool
 * so a later getInstance builds a fresh one.
 */
package app.core;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.File;
import java.util.HashMap;

/**
 * Short sounds kept loaded for the games: every file in the app's files/sounds folder, by name.
 */
public class SoundCache {
    public static SoundCache instance;

    public final SoundPool pool = new SoundPool.Builder().setMaxStreams(4)
            .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
    /**
     * Keyed by bare file name without the folder path; values are the ids SoundPool.load returns.
     */
    public final HashMap<String, Integer> sounds = new HashMap<>();

    public static synchronized SoundCache getInstance(Context context) {
        if (instance == null) {
            instance = new SoundCache();
        }
        return instance;
    }

    public void preload(Context context) {
        File[] files = new File(context.getFilesDir(), "sounds").listFiles();
        // listFiles gives null when the folder is missing or unreadable, which leaves the cache as
        // it was.
        if (files != null) {
            for (File file : files) {
                // Names already loaded are skipped, so a repeated preload only loads files added
                // since the last call.
                if (!sounds.containsKey(file.getName())) {
                    sounds.put(file.getName(), pool.load(file.getAbsolutePath(), 1));
                }
            }
        }
    }

    /** Frees the loaded sounds; the next getInstance starts empty. */
    public static synchronized void clear() {
        if (instance != null) {
            instance.pool.release();
            instance = null;
        }
    }
}
