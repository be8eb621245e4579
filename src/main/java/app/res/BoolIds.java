/*
 * Holds one public, non-final static int that any code can read or reassign.
 */
package app.res;

public abstract class BoolIds {
	public static int BOOL_A = 2132148227;
}
