/*
 * Summarises three counts with one message line each, hiding lines whose count is zero, and offers
 * cancel and reset buttons that notify one optional callback. Reset also posts one of two
 * analytics events on the default EventBus, chosen from the second and third counts. The counts
 * are fixed at construction, and createShowTask returns a callback that rebuilds the dialog
 * without animation. Only an animated show also copies the current language's descriptor
 * parameters from the content database into the local database through saveLanguageParams.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ClickBinder;
import database.DatabaseHelper;
import database.LocalDatabase;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;
import com.norvotix.utils.AppUtils;
import db.AnalyticsEvent;
import org.greenrobot.eventbus.EventBus;

public class ProgressSummaryDialog extends BaseDialog {

    public interface Callback {
        void onAction();
    }

    public final Context context;
    public CallbackHolder holder;

    /**
     * Counts decide which message lines show, whether reset is offered and which event reset
     * posts; only the constructor sets them.
     */
    public int firstCount = 0;
    public int secondCount = 0;
    public int thirdCount = 0;

    public static class CallbackHolder {
        public Callback listener;
    }

    public ProgressSummaryDialog(Context context, int first, int second, int third) {
        this.dialog = new Dialog(context);
        this.context = context;

        this.firstCount = first;
        this.secondCount = second;
        this.thirdCount = third;
    }

    /**
     * A showing dialog is dismissed before the field gets a fresh Dialog. The fresh Dialog is
     * needed because requestWindowFeature must precede setContentView.
     */
    public DismissCallback createShowTask() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (!((Activity) context).isFinishing()) {
                    dialog = new Dialog(context);
                    showDialog(false);
                }
            }
        };
    }

    public final CallbackHolder getListenerHolder() {
        if (holder != null) return holder;
        return holder = new CallbackHolder();
    }

    public void setListener(Callback listener) {
        getListenerHolder().listener = listener;
    }

    /**
     * Reads the current language's id and place, saves whether it has a flag, then copies ParamID1
     * and ParamID2 of descriptor 1 for two app ids into the local database. A query with no
     * matching row skips its save. Any exception is swallowed after closing the open cursor, so a
     * failure in the first query also skips the second.
     */
    public void saveLanguageParams(Context ctx) {
        if (ctx == null) return;

        Cursor c = null;
        int langPlace = AppUtils.getLanguagePlace(ctx);
        int languageID = AppUtils.getLanguageId(ctx);

        try {
            DatabaseHelper dbh = DatabaseHelper.getInstance(ctx);
            LocalDatabase ldb = LocalDatabase.getInstance(ctx);
            ldb.saveLanguageFlag(languageID, AppUtils.hasLanguageFlag(ctx, languageID) ? 1 : 0);

            // Only the first matching row is read; further rows are ignored.
            c = dbh.rawQuery("Select ParamID1, ParamID2 from LanguageDescriptors where AppID = 2 and DescriptorID = 1 and LanguageID = " + languageID);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    ldb.saveFirstDescriptor(languageID, langPlace, c.getInt(0), c.getInt(1));
                }
                // Closed before c is reused, so the catch block only ever has the cursor of the
                // failing query left to close.
                c.close();
            }

            c = dbh.rawQuery("Select ParamID1, ParamID2 from LanguageDescriptors where AppID = 3 and DescriptorID = 1 and LanguageID = " + languageID);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    ldb.saveSecondDescriptor(languageID, langPlace, c.getInt(0), c.getInt(1));
                }
                c.close();
            }
        } catch (Exception ignored) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }




    public void showDialog(boolean animate) {

        if (!((Activity) context).isFinishing()) {

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_progress_summary);
            setupWindow();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                }
            });

            LinearLayout cancelProgress = dialog.findViewById(ResourceIds.cancel_button);

            // Cancel only notifies and dismisses, posting no analytics event.
            new ClickBinder(cancelProgress, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                    dismissWithAnimation();
                    return false;
                }
            });

            LinearLayout resetProgress = dialog.findViewById(ResourceIds.reset_button);

            new ClickBinder(resetProgress, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    // Reset notifies the same onAction as cancel and cancellation, so the callback
                    // cannot tell them apart.
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }

                    // The condition holds whenever secondCount is positive and thirdCount is not
                    // negative: counts (0, 3, 0) and (0, 3, 2) post event 10, while (0, 0, 5)
                    // posts event 11.
                    if ((secondCount > 0 && thirdCount > 0) || (secondCount > 0 && thirdCount == 0)) {
                        EventBus.getDefault().post(new AnalyticsEvent(10));
                    } else {
                        EventBus.getDefault().post(new AnalyticsEvent(11));
                    }

                    dismissWithAnimation();
                    return false;
                }
            });

            if (animate) {
                showWithAnimation();
            } else
                dialog.show();

            // Texts are filled after the dialog is shown, which works because setContentView has
            // already created the views.
            TextView firstMessage = dialog.findViewById(ResourceIds.first_message);
            if (firstCount > 0) {
                firstMessage.setText(StringIds2.first_message_text);
            } else {
                firstMessage.setVisibility(View.GONE);
            }
            TextView secondMessage = dialog.findViewById(ResourceIds.second_message);
            if (secondCount > 0) {
                secondMessage.setText(context.getResources().getString(StringIds2.second_message_format, String.valueOf(secondCount)));
            } else {
                secondMessage.setVisibility(View.GONE);
            }
            TextView thirdMessage = dialog.findViewById(ResourceIds.third_message);
            if (thirdCount > 0) {
                thirdMessage.setText(context.getResources().getString(StringIds2.third_message_format, String.valueOf(thirdCount)));
            } else {
                thirdMessage.setVisibility(View.GONE);
            }

            // Reset is hidden only when the first count alone is positive, as with counts (2, 0,
            // 0); counts (0, 0, 0) keep it visible with all three message lines hidden.
            if (firstCount > 0 && secondCount == 0 && thirdCount == 0) {
                resetProgress.setVisibility(View.GONE);
            }

            // Rebuilds from createShowTask pass false, so language parameters are saved only on an
            // animated show.
            if (animate) {
                saveLanguageParams(context);
            }
        }
    }
}
