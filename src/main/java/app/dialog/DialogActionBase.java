package app.dialog;

/**
 * Adds nothing; subclasses supply the onDismiss method of DismissCallback.
 */
public abstract class DialogActionBase implements DismissCallback {
}
