// Stands in for a firebase-auth multi-factor holder (not served by any registry), under the name
// auth/user uses.
package auth;

/**
 * Names one enrollment.
 */
public abstract class EnrollmentHolder {
    public String enrollmentId;
}
