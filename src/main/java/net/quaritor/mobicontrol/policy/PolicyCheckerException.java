/*
 * Checked exception for PolicyChecker failures that only wraps an underlying cause.
 */
package net.quaritor.mobicontrol.policy;

public class PolicyCheckerException extends Exception {

    public PolicyCheckerException(Throwable cause) {
        super(cause);
    }
}
