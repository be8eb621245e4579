package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Course pictures, shipped with the course in the assets (images/<app>/<word>.png), and the letter
 * strokes kept in the app's files (strokes/strokes.json).
 */
public abstract class ImageLoader {

    public static String getStrokesFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/strokes/strokes.json";
    }

    /** The word's picture, or null when there is none. */
    public static Bitmap loadImage(Context context, int appId, int wordId) {
        try (InputStream in = context.getAssets().open("images/" + appId + "/" + wordId + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
