package net.quaritor.mobicontrol.pipeline;

/**
 * Provides possibility to call client to be notified when task completes or fails.
 * Each callback method should be invoked only once.
 *
 */
public interface Callback<T> {

    /**
     * To be called when task execution completes
     */
    void onSuccess(T result);

    /**
     * To be called when task execution fails
     */
    void onFailure(Throwable e);
}
