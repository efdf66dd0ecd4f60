package net.quaritor.mobicontrol.appcatalog;

/**
 * Application State
 */
public enum AppCatalogEntryState {
    /**
     * download failed
     */
    DOWNLOAD_FAILED,

    /**
     * download in progress
     */
    DOWNLOADING,

    /**
     * ready to be installed
     */
    INSTALL,

    /**
     * app failed to be installed
     */
    INSTALL_FAILED,

    /**
     * app is installed
     */
    INSTALLED,

    /**
     * install in progress
     */
    INSTALLING,

    /**
     * upgrade to a newer app is available
     */
    UPGRADE,

    /**
     * app installation is pending
     */
    PENDING_INSTALL;

    /**
     * Only INSTALLED counts. UPGRADE, INSTALLING and every other state report false.
     */
    public boolean isAppInstalled() {
        return this == INSTALLED;
    }
}
