package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import org.greenrobot.eventbus.EventBus;

import app.res.R;
import db.AnalyticsEvent;

/**
 * The limited-time upgrade offer (the hot offer, offer type 7). Its button opens the Store (flag
 * 3); the button, the close button and back each notify the listener.
 */
public class TimedPromo extends BaseDialog {

    public interface TimedPromoListener {
        boolean onDismissed();
    }

    public final Context context;
    public TimedPromoListener listener;

    public TimedPromo(Context context) {
        this.context = context;
    }

    public void setListener(TimedPromoListener listener) {
        this.listener = listener;
    }

    /** Closes the window and shows the offer again in a new one, without the slide. */
    public DismissCallback createShowTask() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                show(false);
            }
        };
    }

    public void show(boolean animate) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dash_timed_promo);
        setupWindow();
        setDismissOnTouch(false);
        dialog.findViewById(R.id.dash_timed_promo_buy).setOnClickListener(v -> {
            EventBus.getDefault().post(new AnalyticsEvent(3));
            close();
        });
        dialog.findViewById(R.id.dash_timed_promo_close).setOnClickListener(v -> close());
        dialog.setOnCancelListener(d -> notifyDismissed());
        if (animate) {
            showWithAnimation();
        } else {
            dialog.show();
        }
    }

    public void close() {
        notifyDismissed();
        dismissWithAnimation();
    }

    public void notifyDismissed() {
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
