package net.quaritor.android;

/**
 * Lets callers queue Runnables without depending on a concrete handler type.
 */
public interface IHandler {
    void post(Runnable r);
    /**
     * Posts {@code r} to run after {@code delay}
     */
    void postDelayed(Runnable r, long delay);
}
