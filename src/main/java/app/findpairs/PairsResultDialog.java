package app.findpairs;

import android.content.Context;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import app.billing.TimeTracker;
import app.dialog.ConfirmDialog;
import app.dialog.DismissCallback;
import app.res.R;

/**
 * The dashboard's find-pairs offer for a ready deck: play now, or later. Either way the next offer
 * waits for more study time, longer after each refusal and shorter after each game.
 */
public class PairsResultDialog {

    public interface PairsResultListener {
        void onDismissed();

        void onPlay();
    }

    public final Context context;
    public final ConfirmDialog dialog;
    public ArrayList cards;
    public PairsResultListener listener;

    public PairsResultDialog(Context context) {
        this.context = context;
        this.dialog = new ConfirmDialog(context);
    }

    public void setCards(ArrayList cards) {
        this.cards = cards;
    }

    public void setListener(PairsResultListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the offer and returns the action that closes it and shows it again.
     */
    public DismissCallback createShowTask() {
        dialog.show(context.getString(R.string.find_pairs_offer_title), context.getString(R.string.find_pairs_offer_message, cards.size() / 2),
                context.getString(R.string.find_pairs_offer_play), context.getString(R.string.find_pairs_offer_later), true);
        dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public boolean onConfirm() {
                postpone(false);
                if (listener != null) {
                    listener.onPlay();
                }
                return false;
            }

            @Override
            public boolean onCancel() {
                postpone(true);
                if (listener != null) {
                    listener.onDismissed();
                }
                return false;
            }
        });
        return dialog.createShowTask();
    }

    public void postpone(boolean refused) {
        int courseId = AppUtils.getCourseId(context);
        AppPreferences.setFindPairsSkipTimestamp(context, courseId, new TimeTracker().getTotalTime(context, courseId));
        AppPreferences.changeFindPairsSkipStep(context, courseId, refused);
    }
}
