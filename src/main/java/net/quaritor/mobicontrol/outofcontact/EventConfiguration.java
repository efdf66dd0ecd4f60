/*
 * Immutable value holding one out-of-contact action's timing and script, as read by the policy
 * processor.
 */
package net.quaritor.mobicontrol.outofcontact;

/**
 * One out-of-contact action: after maxDisconnectedTime without contact the script runs, then again
 * every repeatInterval.
 */
public class EventConfiguration {
    /**
     * In seconds: the processor converts it to milliseconds and adds it to the last connected
     * time.
     */
    private final long maxDisconnectedTime;
    /**
     * Also in seconds; 0 makes the script run only once.
     */
    private final long repeatInterval;
    private final String scriptFileName;

    public EventConfiguration(final long maxDisconnectedTime, final long repeatInterval, final String scriptFileName) {
        this.maxDisconnectedTime = maxDisconnectedTime;
        this.repeatInterval = repeatInterval;
        this.scriptFileName = scriptFileName;
    }

    public long getMaxDisconnectedTime() {
        return maxDisconnectedTime;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public String getScriptFileName() {
        return scriptFileName;
    }
}
