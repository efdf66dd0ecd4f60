/*
 * Exposes a start call and a stop call for one file watch.
 */
package net.quaritor.mobicontrol.device;

public interface FileCreatedOrMovedToWatcher {
    void startWatching();

    void stopWatching();
}
