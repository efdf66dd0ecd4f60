package net.quaritor.mobicontrol.script.javascriptengine;

import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.script.ScriptResultHandler;

/**
 * Represents an independent scope of JavaScrip evaluations, e.g. a deployment initiated from the console
 * or a batch of JavaScript commands received during command polling.
 *
 */
public class JavaScriptScope {
    private final int id;
    private final ScriptResultHandler scriptResultHandler;

    private final boolean isPackageInstallAllowed;
    /**
     * Budget in milliseconds, reduced by updateRemainingTimeSlot. Nothing here clamps it at zero.
     */
    private long remainingTimeSlot;
    /**
     * Starts at 0, so the first id handed out is 1.
     */
    private int lastCallbackJobId;

    // Used for synchronization of threads waiting for the scope to be finished with its threads requesting it.
    private boolean isFinished;
    private ScriptResult scriptResult;

    public JavaScriptScope(final ScriptResultHandler scriptResultHandler, final int id,
                           final boolean isPackageInstallAllowed, final long remainingTimeSlot) {
        this.scriptResultHandler = scriptResultHandler;
        this.id = id;
        this.isPackageInstallAllowed = isPackageInstallAllowed;
        this.remainingTimeSlot = remainingTimeSlot;
    }

    public void onFinished(final ScriptResult scriptResult) {
        // The handler is notified before the finished flag is set. Waiters in waitUntilFinished
        // therefore return only after the handler has run.
        scriptResultHandler.onScriptFinished(scriptResult);
        synchronized (this) {
            this.scriptResult = scriptResult;
            isFinished = true;
            this.notifyAll();
        }
    }

    /**
     * Reports NO_RESULT to the handler but neither marks the scope finished nor wakes waiters.
     */
    public void onServerReplyTimeout() { scriptResultHandler.onScriptFinished(ScriptResult.NO_RESULT); }

    public boolean isPackageInstallAllowed() {
        return isPackageInstallAllowed;
    }

    public synchronized boolean isFinished() {
        return isFinished;
    }

    public void updateRemainingTimeSlot(long timeSlot) {
        remainingTimeSlot -= timeSlot;
    }

    public long getRemainingTimeSlot() {
        return remainingTimeSlot;
    }

    public synchronized ScriptResult waitUntilFinished() throws InterruptedException {
        // The loop guards against spurious wakeups and returns at once if the scope has already
        // finished.
        while (!isFinished) {
            // If lock is released with wait(), it will be reacquired upon leaving the synchronized section.
            this.wait();
        }
        return scriptResult;
    }

    public int getId() { return id; }

    int getNextCallbackJobId() {
        return (++lastCallbackJobId);
    }
}
