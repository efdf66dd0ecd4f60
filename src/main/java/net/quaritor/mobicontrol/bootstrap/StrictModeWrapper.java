package net.quaritor.mobicontrol.bootstrap;

public interface StrictModeWrapper {
    /**
     * ApplicationStrictMode calls this when the StrictMode metadata flag is "1".
     */
    void configure();
}
