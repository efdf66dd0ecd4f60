package net.quaritor.mobicontrol.util;

/**
 * Abstracts UI thread access.
 */
public interface UiRunner {

    /**
     * Runs the code in UI thread.
     *
     * @param runnable runnable, must not be null
     */
    void run(Runnable runnable);

}
