/*
 * Describes one card of a pair: a board position, the word id shared by both cards of the pair,
 * optional text and a state; a card without text shows an icon built by renderIcon.
 */
package app.findpairs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.res.R;
import app.core.ImageLoader;

import java.io.Serializable;

public class PairCard implements Serializable {

    /**
     * Both default to -1, which the fragment's empty selection slots use as the marker for no
     * card.
     */
    public int position = -1;
    public int wordId = -1;
    public String text;
    // 0 = hidden, 1 = revealed, 2 = matched
    public int state = 0;

    public PairCard() {
    }

    /**
     * Text card of a pair; the two-argument constructor below leaves text null, so that card shows
     * the icon instead.
     */
    public PairCard(int position, int wordId, String text) {
        this.position = position;
        this.wordId = wordId;
        this.text = text;
    }

    public PairCard(int position, int wordId) {
        this.position = position;
        this.wordId = wordId;
    }

    public int getPosition() {
        return position;
    }

    public int getWordId() {
        return wordId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getText() {
        return text;
    }

    /**
     * Loads the word's image, paints a same-sized bitmap in the background colour and draws the
     * image over it, so transparent areas take that colour. Returns null when no image loads or
     * when loading or drawing throws, including out of memory.
     */
    public Bitmap renderIcon(Context context) {
        try {
            int bgColor = androidx.core.content.ContextCompat.getColor(context, R.color.stamps_find_pairs_bg);
            Bitmap back = null;
            Bitmap front = ImageLoader.loadImage(context, 2, wordId);

            if (front != null) {
                back = Bitmap.createBitmap(front.getWidth(), front.getHeight(), Bitmap.Config.ARGB_8888);
                back.eraseColor(bgColor);
                back = back.copy(Bitmap.Config.ARGB_8888, true);
                front = Bitmap.createScaledBitmap(front, front.getWidth(), front.getHeight(), false).copy(Bitmap.Config.ARGB_8888, true);

                Bitmap mutableBitmap = Bitmap.createBitmap(front.getWidth(), front.getHeight(), front.getConfig());

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Canvas canvas = new Canvas(mutableBitmap);
                canvas.drawBitmap(back, new Matrix(), paint);
                canvas.drawBitmap(front, 0, 0, paint);
                return mutableBitmap;
            }
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ignored) {
        }

        return null;
    }

}
