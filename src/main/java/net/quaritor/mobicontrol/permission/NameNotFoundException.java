/*
 * Checked exception that only wraps another exception, passed in as its cause.
 */
package net.quaritor.mobicontrol.permission;

public class NameNotFoundException extends Exception {

    public NameNotFoundException(Exception e) {
        super(e);
    }

}
