/*
 * Gathers the string keys for app catalog entry fields as package-private constants, so code in
 * this package refers to each key through one name instead of repeating the literal.
 */
package net.quaritor.mobicontrol.appcatalog;

/**
 * This class holds all fields for an app catalog entry.
 */
final class AppCatalogJsonEntryField {
    static final String NAME = "Name";
    static final String CONFIGURATION_URI = "ConfigurationUri";
    static final String CONFIGURATION_URI_TEMPLATE = "ConfigurationUriTemplate";
    static final String VENDOR = "Vendor";
    static final String DESCRIPTION = "Description";
    static final String ICON_URL = "IconURL";
    static final String SCREENSHOT_URLS = "ScreenshotURLs";
    static final String APP_ID = "AppID";
    static final String VERSION = "Version";
    static final String PRICE = "Price";
    static final String INSTALL_URL = "InstallURL";
    static final String TYPE = "Type";
    static final String LAUNCH_ON_INSTALL = "LaunchOnInstall";
    static final String FORCE_APPLY = "ForceApply";
    static final String MANDATORY = "Mandatory";
    static final String APPS = "Apps";
    static final String DISABLED_APPS = "DisabledApps";

    /**
     * Private so the class is never instantiated; only its static constants are meant to be read.
     */
    private AppCatalogJsonEntryField() {
        //Only constants.
    }
}
