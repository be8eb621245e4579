/*
 * Abstract base type that only inherits the dismiss callback contract.
 */
package app.dialog;

public abstract class AbstractDialogAction implements DismissCallback {
}
