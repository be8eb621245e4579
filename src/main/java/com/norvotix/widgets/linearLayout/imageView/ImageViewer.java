package com.norvotix.widgets.linearLayout.imageView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

/**
 * A word's picture on the word page. It shows the media's image (an asset path), plays the
 * media through the screen's media controller on a tap or on autoplay, and, when expandable,
 * grows to the page's height on a tap until collapsed.
 */
public class ImageViewer extends LinearLayout {

    /** Told the picture's new height after each layout that changes it. */
    public interface OnImageSizeChangedListener {
        void onImageSizeChanged(int height);
    }

    public final ImageView imageView;
    public boolean expandable;
    public boolean expanded;
    public boolean autoPlayOn;
    public int appId;
    public int gameId;
    public String media;
    public OnImageSizeChangedListener sizeListener;

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageView.setOnClickListener(v -> {
            if (expandable) {
                if (expanded) collapse(); else expand();
            }
            play();
        });
    }

    public void setup(boolean expandable, int appId, int gameId, String media, int autoPlay) {
        this.expandable = expandable;
        this.appId = appId;
        this.gameId = gameId;
        this.media = media;
        this.autoPlayOn = autoPlay == 1;
        imageView.setImageBitmap(null);
        if (media != null && !media.isEmpty()) {
            try (InputStream in = getContext().getAssets().open(media)) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (Exception ignored) {
            }
        }
        imageView.setVisibility(imageView.getDrawable() != null ? VISIBLE : GONE);
    }

    /** Sets the page up again after a rebuild; autoplay stays for the caller to start. */
    public void restore(boolean expandable, int appId, int gameId, String media, boolean autoPlay) {
        setup(expandable, appId, gameId, media, autoPlay ? 1 : 0);
    }

    /** Plays the media after the delay (ms) when autoplay was set up. */
    public void autoPlay(int delay) {
        if (autoPlayOn) postDelayed(this::play, delay);
    }

    public void play() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        MediaControllerCompat controller = context instanceof Activity ? MediaControllerCompat.getMediaController((Activity) context) : null;
        if (controller != null && media != null) {
            Bundle extras = new Bundle();
            extras.putInt("appId", appId);
            extras.putInt("gameId", gameId);
            controller.getTransportControls().playFromMediaId(media, extras);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        View parent = (View) getParent();
        if (parent == null) return;
        expanded = true;
        setImageHeight(parent.getHeight());
    }

    public void collapse() {
        expanded = false;
        setImageHeight(LayoutParams.WRAP_CONTENT);
    }

    public final void setImageHeight(int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        imageView.setLayoutParams(params);
    }

    public void setOnImageSizeChanged(OnImageSizeChangedListener listener) {
        this.sizeListener = listener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null && h != oldh) sizeListener.onImageSizeChanged(h);
    }
}
