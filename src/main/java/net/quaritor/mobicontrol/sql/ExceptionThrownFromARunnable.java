/*
 * Checked wrapper that carries another exception as its cause, for runnables to throw.
 */
package net.quaritor.mobicontrol.sql;

public class ExceptionThrownFromARunnable extends Exception {
    public ExceptionThrownFromARunnable(Exception e) {
        super(e);
    }
}
