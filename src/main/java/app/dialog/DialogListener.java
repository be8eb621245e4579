/*
 * Abstract class that implements DismissCallback without adding members, so subclasses supply its
 * methods.
 */
package app.dialog;

public abstract class DialogListener implements DismissCallback {}
