package net.quaritor.mobicontrol.resource;

/**
 * Receives the progress of a download. The arguments depend on the state: DOWNLOAD_START carries the
 * total size, DOWNLOAD_PROGRESS the total and the transferred size, the other states none.
 */
public interface ProgressHandler {
    void notify(ProgressState state, Object... args);
}
