package net.quaritor.mobicontrol.location;

/**
 * The device's location service.
 */
public interface LbsProvider {
    /**
     * Asks for one fix; the listener gets it, or an event without a location when none arrives within
     * timeoutMs.
     */
    void requestSingleUpdate(LbsListener listener, long timeoutMs);

    /**
     * Drops a pending request of the listener.
     */
    void cancel(LbsListener listener);
}
