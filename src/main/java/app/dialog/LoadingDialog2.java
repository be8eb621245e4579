/*
 * Shows a full-window loading dialog with a Lottie animation and a close button. Each call to
 * show(Context) builds a new Dialog, so it can be called again after an earlier one closed.
 * close() and the close button both end it through the animated dismissal.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.core.ClickBinder;
import app.res.ResourceIds;
import app.res.ViewIds;
import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.utils.AppUtils;

public class LoadingDialog2 extends BaseDialog {

    public abstract static class Handle{}

    /**
     * The context is cast to Activity, and nothing is built while that activity is finishing.
     */
    public void show(Context context) {
      if (!((Activity) context).isFinishing()) {

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_loading);
            setupWindow();

            LottieAnimationView view = dialog.findViewById(ResourceIds.loading_animation);
            if(view!= null){
                // Picks the dark or light animation asset from the current dark-mode setting; a
                // layout without the animation view is tolerated.
                view.setAnimation(AppUtils.isDarkMode(context) ? "loading_data_general_dark.json" : "loading_data_general.json");
            }

            ImageView close = dialog.findViewById(ResourceIds.loading_close_button);
            // The cancel listener is empty, so back presses or outside taps close the dialog
            // without further action.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            new ClickBinder(close, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    dismissWithAnimation();

                    return false;
                }
            });

            showWithAnimation();
        }
    }


    public void close(){
        dismissWithAnimation();
    }


}
