package app.dialog;

/**
 * Adds nothing; subclasses supply the execute method of DismissCallback.
 */
public abstract class DialogActionBase implements DismissCallback {
}
