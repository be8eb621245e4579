package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.io.Serializable;

import app.res.R;

/**
 * The learner's achievements: time spent in the app (start/stop around a dashboard session) and
 * finished lessons, which earn an achievement at 1, 5, 10, 25, 50 and 100 lessons of a kind.
 */
public class AchievementManager {
    public static final int[] MILESTONES = {1, 5, 10, 25, 50, 100};

    public Context context;
    public long startTime;

    public void start(Context context) {
        this.context = context.getApplicationContext();
        startTime = AppUtils.getElapsedTime();
    }

    /** Adds the minutes since start to the time spent learning. */
    public void stop() {
        if (context != null) {
            int minutes = (int) ((AppUtils.getElapsedTime() - startTime) / 60000);
            AppPreferences.setInt(context, "achievement_minutes", AppPreferences.getInt(context, "achievement_minutes", 0) + minutes);
            context = null;
        }
    }

    /** Counts a finished lesson of this kind; the achievement it reaches, or null. */
    public AchievementData getAchievementData(Context context, int mode) {
        if (context == null) {
            return null;
        }
        String key = "achievement_lessons_" + AppUtils.getLanguageId(context) + "_" + mode;
        int count = AppPreferences.getInt(context, key, 0) + 1;
        AppPreferences.setInt(context, key, count);
        for (int i = 0; i < MILESTONES.length; i++) {
            if (MILESTONES[i] == count) {
                return new AchievementData(1, count, i + 1, context.getString(R.string.achievement_lessons, count));
            }
        }
        return null;
    }

    /** type 1 is finished lessons; value is the count and progress the milestone reached. */
    public static class AchievementData implements Serializable {
        public final int type, value, progress;
        public final String description;

        public AchievementData(int type, int value, int progress, String description) {
            this.type = type;
            this.value = value;
            this.progress = progress;
            this.description = description;
        }

        /** A round badge with the value in it. */
        public Bitmap getImage(Context context) {
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(255, 193, 7));
            canvas.drawCircle(100, 100, 96, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(80);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(value), 100, 128, paint);
            return bitmap;
        }
    }
}
