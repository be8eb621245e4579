package endscreens;

import android.content.Context;
import android.widget.Toast;

import app.res.R;

/**
 * Tells the player that a word they keep missing goes back for review.
 */
public class ReviewPrompter {
    public void prompt(Context context) {
        Toast.makeText(context, R.string.review_prompt, Toast.LENGTH_SHORT).show();
    }
}
