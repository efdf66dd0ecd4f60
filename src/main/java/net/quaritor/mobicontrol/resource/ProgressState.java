package net.quaritor.mobicontrol.resource;

/**
 * Stages of a download that a {@link ResourceManager} reports to its {@link ProgressHandler}s.
 */
public enum ProgressState {
    INIT,
    DOWNLOAD_START,
    DOWNLOAD_PROGRESS,
    DOWNLOAD_END,
    DOWNLOAD_ERROR,
    DOWNLOAD_CANCELED,
    END
}
