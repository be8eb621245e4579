package app.core;

import android.view.View;

/**
 * Binds a tap handler to a view. With the press effect on, a tapped view shrinks briefly and
 * springs back while the handler runs.
 */
public class ClickBinder {

    /** Tap handler; the returned flag is not used. */
    public interface ClickListener {
        boolean onClick(View view);
    }

    /** Tap handler without a result. */
    public interface ClickAction {
        void onClick(View view);
    }

    public final View view;
    public final boolean pressEffect;

    public ClickBinder(View view) {
        this(view, false);
    }

    public ClickBinder(View view, boolean pressEffect) {
        this.view = view;
        this.pressEffect = pressEffect;
    }

    public void bind(ClickListener listener) {
        view.setOnClickListener(v -> {
            if (pressEffect) {
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(80)
                        .withEndAction(() -> v.animate().scaleX(1f).scaleY(1f).setDuration(80)).start();
            }
            listener.onClick(v);
        });
    }

    public void setListener(ClickListener listener) { bind(listener); }

    public void setClickListener(ClickListener listener) { bind(listener); }

    public void setOnClickAction(ClickAction action) { bind(v -> { action.onClick(v); return false; }); }

    public void setOnLongClickListener(View.OnLongClickListener listener) { view.setOnLongClickListener(listener); }
}
