/*
 * Download states with fixed integer codes. fromInt checks every state in turn and maps a code
 * that matches none, such as 7, to NOT_DOWNLOADED.
 */
package net.quaritor.mobicontrol.contentmanagement;

public enum ContentDownloadState {
    NOT_DOWNLOADED(0),
    QUEUED(1),
    DOWNLOADING(2),
    DOWNLOADED(3);

    private final int id;

    ContentDownloadState(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    public static ContentDownloadState fromInt(int id) {
        for (ContentDownloadState contentDownloadState : ContentDownloadState.values()) {
            if (contentDownloadState.toInt() == id) {
                return contentDownloadState;
            }
        }

        return NOT_DOWNLOADED;
    }
}
