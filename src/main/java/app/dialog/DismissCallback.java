package app.dialog;

/**
 * The close action a dialog hands its owner (PromoManager keeps the active one). The dialogs'
 * own actions close the window and show the dialog again in a new one.
 */
public interface DismissCallback {
    void onDismiss();
}
