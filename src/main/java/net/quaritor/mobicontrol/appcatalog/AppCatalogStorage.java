/*
 * Keeps app catalog settings in one settings section and fetches catalog data through
 * AppCatJsonProcessor. Service URLs are derived from the configured catalog URL by makeJsonUrl.
 * createAppCatalogList turns a downloaded JSON string into entries and marks each one new or not
 * by comparing its version with the version stored under a per-app key, then posts an
 * UNREAD_NUMBER_CHANGED message. removeNewStatus writes that per-app key, so a viewed version
 * stops counting as new. The catalog URL, flags, counts and entries all live in the same section,
 * so clear removes every one of them together.
 */
package net.quaritor.mobicontrol.appcatalog;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.comm.util.UriHolder;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.ui.NewItemCounter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCatalogStorage implements NewItemCounter {
    private final SettingsStorage settingsStorage;
    private final MessageBus messageBus;
    private final AppCatJsonProcessor appCatJsonProcessor;

    private static final Logger LOGGER = LoggerFactory.getLogger(AppCatalogStorage.class);

    public static final String EMPTY_STRING = "";
    public static final String JSON_APP_CATALOG_URL_APP_ID_PARAMETER = "?appid=";

    public static final String SECTION_APP_CATALOG_SECTION = "AppCatalogue";

    public static final StorageKey FULL_APP_CATALOG_URL = StorageKey.forSectionAndKey(SECTION_APP_CATALOG_SECTION, "CatalogURL");

    public static final StorageKey SORT_FLAG_KEY = StorageKey.forSectionAndKey(SECTION_APP_CATALOG_SECTION, "SortFlag");
    public static final StorageKey SORT_ORDER_FLAG_KEY = StorageKey.forSectionAndKey(SECTION_APP_CATALOG_SECTION, "SortOrderFlag");
    public static final StorageKey FILTER_FLAG_KEY = StorageKey.forSectionAndKey(SECTION_APP_CATALOG_SECTION, "FilterFlag");
    public static final StorageKey NEW_ITEMS_COUNT_KEY = StorageKey.forSectionAndKey(SECTION_APP_CATALOG_SECTION, "app_cat_new_item_count");
    public static final StorageKey APP_CATALOG_ENTRIES_KEY = StorageKey.forSectionAndKey(SECTION_APP_CATALOG_SECTION, "entries");
    /**
     * A regex matching a literal dot, since replaceAll treats its first argument as a pattern.
     */
    public static final String PERIOD = ("\\.");

    @Inject
    public AppCatalogStorage(
            SettingsStorage settingsStorage,
            MessageBus messageBus,
            AppCatJsonProcessor appCatJsonProcessor) {
        this.settingsStorage = settingsStorage;
        this.messageBus = messageBus;
        this.appCatJsonProcessor = appCatJsonProcessor;
    }

    public String getJsonAppCatUrl() throws AppCatalogStorageException {
        return makeJsonUrl("/json/");
    }

    private String getOriginalAppCatalogUrl() throws AppCatalogStorageException {
        final String url = settingsStorage.getValue(FULL_APP_CATALOG_URL).getString().orNull();
        if (url != null) {
            return url;
        }
        // A missing URL throws here, so every URL-building method and download propagates this
        // exception.
        throw new AppCatalogStorageException("App Catalog URL not configured");
    }

    /**
     * Make the JSON REST query url by inserting the given subfolder before the last path segment
     * of the configured App Catalog url.
     * Should return full REST url in format "http://<server>:<port>/<catalog folder>/<json folder>/<json REST query>
     */
    private String makeJsonUrl(final String subFolder) throws AppCatalogStorageException {
        final String appCatalogUrl = getOriginalAppCatalogUrl();
        final int index = appCatalogUrl.lastIndexOf("/".charAt(0)) + 1;
        final String jsonQuery = appCatalogUrl.substring(index);
        return appCatalogUrl.substring(0, index - 1) + subFolder + jsonQuery;
    }

    public void removeNewStatus(AppCatalogEntry appCatalogEntry) {
        StorageKey key = getDbKey(appCatalogEntry.getAppId());
        StorageValue value = StorageValue.fromString(appCatalogEntry.getVersion());
        // The in-memory flag is cleared first, then the viewed version is persisted so that isNew
        // returns false for this version on later list builds.
        appCatalogEntry.setNew(false);
        settingsStorage.setValue(key, value);
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));
    }

    public StorageKey getDbKey(final String appId) {
        // Dots are stripped from the app id, so "a.b.c" is stored under "abc", and ids that differ
        // only in dots share one key.
        return StorageKey.forSectionAndKey(SECTION_APP_CATALOG_SECTION, appId.replaceAll(PERIOD, EMPTY_STRING));
    }

    @Override
    public int getNewItemCount() {
        return settingsStorage.getValue(NEW_ITEMS_COUNT_KEY).getInteger().or(0);
    }

    public void updateNewItemCount(int count) {
        settingsStorage.setValue(NEW_ITEMS_COUNT_KEY, StorageValue.fromInt(count));
    }

    private boolean isNew(final AppCatalogEntry entry) {
        // An entry is new only when its current version was not viewed and the app is not
        // installed.
        return !currentVersionWasViewed(entry.getAppId(), entry.getVersion()) &&
                !entry.getState().isAppInstalled();
    }

    private boolean currentVersionWasViewed(final String appId, final String version) {
        final String storedVersion = settingsStorage.getValue(getDbKey(appId)).getString().or(EMPTY_STRING);
        // A missing stored value reads as the empty string; a null entry version never counts as
        // viewed.
        return version != null && version.equals(storedVersion);
    }

    public UriHolder getConfigurationUri(final AppCatalogEntry appCatalogEntry) throws AppCatalogStorageException {
        return appCatJsonProcessor.getConfigureUri(getUriForConfigurationUri(appCatalogEntry));
    }

    private String getUriForConfigurationUri(final AppCatalogEntry appCatalogEntry) throws AppCatalogStorageException {
        return makeJsonUrl("/configureApp/").concat("/" + appCatalogEntry.getAppId());
    }

    public String getDescription(final String appId) {
        try {
            return appCatJsonProcessor.getDescription(appId, this);
        } catch (AppCatalogStorageException e) {
            // Failures are logged and reported to the caller as the empty string instead of an
            // exception.
            LOGGER.error("", e);
        }
        return EMPTY_STRING;
    }

    public int getSortFlag() {
        return settingsStorage.getValue(SORT_FLAG_KEY).getInteger().or(0);
    }

    public void setSortFlag(final int sortFlag) {
        settingsStorage.setValue(SORT_FLAG_KEY, StorageValue.fromInt(sortFlag));
    }

    public int getSortOrderFlag() {
        return settingsStorage.getValue(SORT_ORDER_FLAG_KEY).getInteger().or(0);
    }

    public void setSortOrderFlag(final int sortOrderFlag) {
        settingsStorage.setValue(SORT_ORDER_FLAG_KEY, StorageValue.fromInt(sortOrderFlag));
    }

    public int getFilterFlag() {
        return settingsStorage.getValue(FILTER_FLAG_KEY).getInteger().or(127); // 127 == 1111111 as default filter value
    }

    public void setFilterFlag(final int filterFlag) {
        settingsStorage.setValue(FILTER_FLAG_KEY, StorageValue.fromInt(filterFlag));
    }

    public String downloadAppCatalogEntries() throws MobiControlException {
        return appCatJsonProcessor.getJsonObject(getJsonAppCatUrl());
    }

    public String downloadAppCatalogEntryForAppId(final String appID) throws MobiControlException {
        // The app id is appended unencoded after "?appid=" to the JSON catalog URL.
        String authenticatedUrl = getJsonAppCatUrl() + JSON_APP_CATALOG_URL_APP_ID_PARAMETER + appID;
        return appCatJsonProcessor.getJsonObject(authenticatedUrl);
    }

    public void storeAppCatalogEntries(final String unfilteredAppCatalogEntries) {
        settingsStorage.setValue(APP_CATALOG_ENTRIES_KEY, StorageValue.fromString(unfilteredAppCatalogEntries));
    }

    public List<AppCatalogEntry> createAppCatalogList(final String unfilteredAppCatalogEntries) throws AppCatalogStorageException {
        List<AppCatalogEntry> filteredAppCatalogList = Collections.emptyList();
        // Null or empty input yields an empty list, but the unread-count message below is still
        // sent.
        if (unfilteredAppCatalogEntries != null && !unfilteredAppCatalogEntries.isEmpty()) {
            filteredAppCatalogList = appCatJsonProcessor.createAppCatList(unfilteredAppCatalogEntries);
        }

        for (AppCatalogEntry entry : filteredAppCatalogList) {
            entry.setNew(isNew(entry));
        }

        // Sent on every call so listeners recount unread items after the new flags are recomputed.
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));

        return filteredAppCatalogList;
    }

    public void clear() {
        settingsStorage.deleteSection(SECTION_APP_CATALOG_SECTION);
    }
}
