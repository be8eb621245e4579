/*
 * Shows a menu dialog with how-to-play and demo buttons plus a checkbox that controls whether the
 * level warning appears. The constructor creates the Dialog, and show() fills it, wires the
 * handlers and displays it. Both buttons and cancelling notify an optional Listener kept in a
 * lazily created ListenerHolder. The demo button also posts an analytics event on the default
 * EventBus. createCallback() returns a DismissCallback that closes the dialog and shows a rebuilt
 * one one second later.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.core.ClickBinder;
import db.AnalyticsEvent;
import org.greenrobot.eventbus.EventBus;
import app.res.ResourceIds;
import app.res.ViewIds;
import com.norvotix.utils.AppPreferences;

public class MenuDialog extends BaseDialog {

    public final Context context;

    public MenuDialog(Context context) {
        this.dialog = new Dialog(context);
        this.context = context;
    }

    public interface Listener {
        void onAction();
    }

    public ListenerHolder listener;

    /**
     * The holder is created on first use, so setting a listener never hits a null holder.
     */
    public void setListener(Listener listener) {
        ensureListener().listener = listener;

    }

    public static class ListenerHolder {
        public Listener listener;

    }

    public final ListenerHolder ensureListener(){
        if(listener == null){
            listener = new ListenerHolder();
        }
        return listener;
    }


    /**
     * The context has to be an Activity for the cast. requestWindowFeature must precede
     * setContentView, so each Dialog instance can go through show() only once.
     */
    public void show(boolean withAnim) {
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_menu);
            setupWindow();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null && listener.listener != null) {
                        listener.listener.onAction();
                    }

                }
            });

            LinearLayout howToPlay = dialog.findViewById(ResourceIds.how_to_play_button);
            new ClickBinder(howToPlay, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    // The listener is notified before the dismissal animation starts.
                    if (listener != null && listener.listener != null) {
                        listener.listener.onAction();
                    }
                    dismissWithAnimation();

                    return false;
                }
            });

            LinearLayout openDemoBtn = dialog.findViewById(ResourceIds.open_demo_button);
            new ClickBinder(openDemoBtn, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    // The listener is notified first, then the analytics event is posted, and only
                    // then does the dialog start closing.
                    if (listener != null && listener.listener != null) {
                        listener.listener.onAction();
                    }
                    EventBus.getDefault().post(new AnalyticsEvent(10));
                    dismissWithAnimation();


                    return false;
                }
            });

            CheckBox checkBox = dialog.findViewById(ResourceIds.level_warning_checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The stored flag is the inverse of the box, so a checked box means the level
                    // warning is no longer shown.
                    AppPreferences.setLevelWarningShow(context, !isChecked);
                }
            });

            LinearLayout container = dialog.findViewById(ResourceIds.level_warning_checkbox_container);
            if (container != null) {
                // Tapping the surrounding row toggles the checkbox, and the toggle goes through
                // the listener above, so the preference is updated the same way as a direct tap.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox != null) {
                            checkBox.toggle();
                        }
                    }
                });
            }

            if (withAnim) {
                showWithAnimation();
            } else {
                dialog.show();
            }
        }
    }

    
    public DismissCallback createCallback() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {
                // The open dialog is closed first so the reshown menu does not stack on top of it.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (((Activity) context).isFinishing()) {
                    return;
                }
                // A fresh Dialog is assigned right away, because show() cannot request the
                // no-title feature on one that already has content.
                dialog = new Dialog(context);
                // The Handler uses the calling thread's looper and reshows the menu after 1000 ms.
                // show() checks isFinishing again when the delayed run happens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        show(false);
                    }
                }, 1000);
            }
        };
    }


}
