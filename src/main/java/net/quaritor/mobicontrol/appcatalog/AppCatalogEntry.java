package net.quaritor.mobicontrol.appcatalog;

import java.io.File;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

/**
 * Model Object for the representing App Catalog items
 */
public class AppCatalogEntry {
    /**
     * Suffix placed between the unique filename and the screenshot index, e.g. appId "app",
     * version "1.2", id 0 gives "app1.2ss0".
     */
    public static final String SCREENSHOT_EXTENSION = "ss";

    /**
     * Not read from JSON. It defaults to false, is set only through setNew, and takes part in
     * equals and hashCode.
     */
    private boolean isNewFlag;

    private final Environment environment;
    private final AppCatalogGraphics appCatalogGraphics;
    private final AppCatalogInfo appCatalogInfo;
    private final AppCatalogType type;
    private AppCatalogEntryState state;

    public AppCatalogEntry(Environment environment, AppCatalogGraphics appCatalogGraphics, AppCatalogInfo appCatalogInfo, AppCatalogType type, AppCatalogEntryState state) {
        this.environment = environment;
        this.appCatalogGraphics = appCatalogGraphics;
        this.appCatalogInfo = appCatalogInfo;
        this.type = type;
        this.state = state;
    }

    public AppCatalogGraphics getAppCatalogGraphics() {
        return appCatalogGraphics;
    }

    public AppCatalogInfo getAppCatalogInfo() {
        return appCatalogInfo;
    }

    /**
     * @return Description of App
     */
    public String getDescription() {
        return appCatalogInfo.getDescription();
    }

    /**
     * @return AppType
     */
    public AppCatalogType getType() {
        return type;
    }

    /**
     * @return App Id
     */
    public String getAppId() {
        return appCatalogInfo.getAppId();
    }

    /**
     * @return Vendor Name
     */
    public String getVendor() {
        return appCatalogInfo.getVendor();
    }

    /**
     * @return is this App mandatory
     */
    public boolean isMandatory() {
        return appCatalogInfo.isMandatory();
    }

    /**
     * @return Url to install App
     */
    public String getInstallUrl() {
        // A null install URL is reported as "", so isInstallable can rely on an emptiness check.
        if (appCatalogInfo.getInstallUrl() == null) {
            return "";
        }
        return appCatalogInfo.getInstallUrl();
    }

    /**
     * @return Version Name
     */
    public String getVersion() {
        return appCatalogInfo.getVersion();
    }

    /**
     * App id and version are joined with no separator. A null app id gives text starting with
     * "null", e.g. "null1.2".
     */
    public String getUniqueFilename() {
        return getAppId() + getVersion();
    }

    /**
     * @return Install state of App
     */
    public AppCatalogEntryState getState() {
        return state;
    }

    /**
     * searchText must not be null, and an empty string matches every entry. Name and app id must
     * be non-null here; only the description is guarded.
     */
    public boolean contains(final String searchText) {
        final String query = searchText.toLowerCase();
        //description could be null, in this case use an empty string
        //otherwise description.toLowerCase() will result in an np exception
        final String description = (getDescription() != null) ? getDescription() : "";
        return getName().toLowerCase().contains(query) ||
            getAppId().toLowerCase().contains(query) ||
            description.toLowerCase().contains(query);
    }

    /**
     * @return Name of App
     */
    public String getName() {
        return appCatalogInfo.getName();
    }

    /**
     * @return is this App New
     */
    public boolean isNew() {
        return isNewFlag;
    }

    /**
     * @return is this App Free
     */
    public boolean isFree() {
        // Zero or negative counts as free, including the 0 used when the JSON had no valid price.
        return appCatalogInfo.getPrice() <= 0;
    }

    /**
     * @return is this App available for Install
     */
    public boolean isAvailable() {
        return state == AppCatalogEntryState.INSTALL;
    }

    /**
     * @return is this App already installed
     */
    public boolean isInstalled() {
        // An UPGRADE entry is not reported as installed here. Filters reach it through
        // isUpdateAvailable.
        return state.isAppInstalled();
    }

    /**
     * @return is this App available for Update
     */
    public boolean isUpdateAvailable() {
        return state == AppCatalogEntryState.UPGRADE;
    }

    /**
     * @param newFlag Is the App New
     */
    public void setNew(final boolean newFlag) {
        isNewFlag = newFlag;
    }

    /**
     * @return does this App have a configure URI
     */
    public boolean hasConfigureUri() {
        return appCatalogInfo.isConfigureUriFlag();
    }

    /**
     * @return Path to the icon
     */
    public String getFullIconPath() {
        // The icon file sits in the catalog cache folder under getUniqueFilename.
        return Joiner.on(File.separator)
            .noDuplicateDelimiters()
            .join(environment.getAppCatalogCacheFolder(), getUniqueFilename());
    }

    public void setState(AppCatalogEntryState state) {
        this.state = state;
    }

    public double getPrice() {
        return appCatalogInfo.getPrice();
    }

    public String getScreenShotFileName(int screenShotId) {
        return getUniqueFilename() + SCREENSHOT_EXTENSION + screenShotId;
    }

    public String getTempFilePath(int screenShotid) {
        // Built by plain concatenation rather than the Joiner used for the icon path.
        return environment.getAppCatalogCacheFolder() + File.separator + getScreenShotFileName(screenShotid);
    }

    public boolean isInstallable() {
        // Market apps count as installable even without an install URL.
        return getType().isMarketApp() || !StringUtils.isEmpty(getInstallUrl());
    }

    /**
     * Mutable state and the new flag take part in equality and hashing. Do not change them while
     * the entry is a key in a hash-based collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppCatalogEntry that = (AppCatalogEntry) o;

        if (appCatalogGraphics != null ?
            !appCatalogGraphics.equals(that.appCatalogGraphics) :
            that.appCatalogGraphics != null) {
            return false;
        }
        if (appCatalogInfo != null ? !appCatalogInfo.equals(that.appCatalogInfo) : that.appCatalogInfo != null) {
            return false;
        }
        if (state != that.state) {
            return false;
        }
        if (type != that.type) {
            return false;
        }
        return isNewFlag == that.isNewFlag;
    }

    @Override
    public int hashCode() {
        // state and type are dereferenced directly and must be non-null. The JSON parsing path
        // always sets both.
        int result = state.hashCode();
        result = 31 * result + (appCatalogGraphics != null ? appCatalogGraphics.hashCode() : 0);
        result = 31 * result + type.hashCode();
        result = 31 * result + (appCatalogInfo != null ? appCatalogInfo.hashCode() : 0);
        result = 31 * result + (isNewFlag ? 1 : 0);
        return result;
    }
}
