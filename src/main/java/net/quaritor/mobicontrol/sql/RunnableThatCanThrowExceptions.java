/*
 * Callback whose run may throw the checked wrapper, as taken by the non-exclusive transaction
 * runner.
 */
package net.quaritor.mobicontrol.sql;

public interface RunnableThatCanThrowExceptions {

    void run() throws ExceptionThrownFromARunnable;
}
