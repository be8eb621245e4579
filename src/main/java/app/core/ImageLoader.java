package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Course pictures and letter strokes kept in the app's files: images/<app>/<word>.png and
 * strokes/strokes.json.
 */
public abstract class ImageLoader {

    public static String getStrokesFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/strokes/strokes.json";
    }

    /** The word's picture, or null when there is none. */
    public static Bitmap loadImage(Context context, int appId, int wordId) {
        File file = new File(context.getFilesDir(), "images/" + appId + "/" + wordId + ".png");
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
