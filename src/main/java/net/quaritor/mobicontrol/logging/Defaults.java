package net.quaritor.mobicontrol.logging;

/**
 * Default values for logging
 */
public final class Defaults {
    /**
     * One shared log tag; changing it changes how existing log output is filtered.
     */
    public static final String TAG = "soti";

    private Defaults() {
    }
}
