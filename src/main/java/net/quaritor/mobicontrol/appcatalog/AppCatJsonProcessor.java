/*
 * Turns app catalog JSON text into AppCatalogEntry objects and answers single-app lookups against
 * the catalog server. createAppCatList and createDisabledAppCatList parse a top-level JSON object,
 * pull one named array out through getAppCatalogList, and build each element in
 * parseEntryFromJson. parseEntryFromJson asks AppCatJsonProcessorHelper for the item type, the
 * install state and the screenshot list. getDescription and getConfigureUri first download JSON
 * through the helper's HTTP fetch and then read one field from it. The class holds no mutable
 * state, since all three collaborators are final fields set by injection.
 */
package net.quaritor.mobicontrol.appcatalog;

import com.google.common.base.Optional;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.comm.util.UriHolder;
import net.quaritor.comm.util.UriHolderProvider;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.resource.exception.NoImplementationResourceException;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringEscapeUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless task which takes a JSON source and parses to list
 */
public class AppCatJsonProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppCatJsonProcessor.class);
    private final Environment environment;
    private final UriHolderProvider uriHolderProvider;
    private final AppCatJsonProcessorHelper appCatJsonProcessorHelper;

    @Inject
    public AppCatJsonProcessor(final Environment environment, final UriHolderProvider uriHolderProvider, final AppCatJsonProcessorHelper appCatJsonProcessorHelper) {
        this.environment = environment;
        this.uriHolderProvider = uriHolderProvider;
        this.appCatJsonProcessorHelper = appCatJsonProcessorHelper;
    }

    /**
     * Package-private pass-through to the helper's download, so both lookups below share one fetch
     * path; that path signals a 501 with NoImplementationResourceException and other failures with
     * AppCatalogStorageException.
     */
    String getJsonObject(final String appCatUrl) throws MobiControlException {
        return appCatJsonProcessorHelper.getJsonObject(appCatUrl);
    }

    /**
     * Creates a List of AppCatalogEntries from a JSON string
     *
     * @param jsonObject JSON string holding the "Apps" array
     * @return list of parsed entries, empty if the input is null or empty
     */
    public List<AppCatalogEntry> createAppCatList(final String jsonObject) throws AppCatalogStorageException {
        // Created before the empty check so that null or empty input returns an empty list rather
        // than null.
        final List<AppCatalogEntry> appCatalogList = new ArrayList<>();

        if (StringUtils.isEmpty(jsonObject)) {
            LOGGER.error("Input Json is null or empty: {}", jsonObject);
            return appCatalogList;
        }

        try {
            // A root that is valid JSON but not an object, such as "[]", makes getAsJsonObject
            // throw IllegalStateException, which this catch block does not handle.
            JsonObject json = JsonParser.parseString(jsonObject).getAsJsonObject();
            // A missing, JSON-null or non-array "Apps" member gives an empty list and a warning,
            // not an exception.
            final List<AppCatalogEntry> apps = getAppCatalogList(json, AppCatalogJsonEntryField.APPS);
            appCatalogList.addAll(apps);
        } catch (JsonParseException e) {
            LOGGER.error("Incoming Json is bad/malicious: {}", jsonObject, e);
            // Malformed text is logged first and then wrapped, so callers only see
            // AppCatalogStorageException for parse errors.
            throw new AppCatalogStorageException("unable to update AppCatalog, JSON is corrupt or not available", e);
        }

        return appCatalogList;
    }

    /**
     * Creates a List of disabled AppCatalogEntries from a JSON string
     *
     * @param jsonString JSON string that may hold the "DisabledApps" array
     * @return parsed entries, or absent if the JSON has no "DisabledApps" member
     */
    public Optional<List<AppCatalogEntry>> createDisabledAppCatList(final String jsonString) throws AppCatalogStorageException {
        // Null or empty input has no "DisabledApps" member, so it gives absent.
        if (StringUtils.isEmpty(jsonString)) {
            LOGGER.error("Input Json is null or empty: {}", jsonString);
            return Optional.absent();
        }
        final List<AppCatalogEntry> appCatalogList = new ArrayList<>();

        try {
            JsonObject json = JsonParser.parseString(jsonString).getAsJsonObject();
            // Only a missing member gives absent; a member that is present but null or not an
            // array gives Optional.of an empty list, so {"DisabledApps":null} and
            // {"DisabledApps":[]} both yield an empty list while {} yields absent.
            if (json.has(AppCatalogJsonEntryField.DISABLED_APPS)) {
                final List<AppCatalogEntry> apps = getAppCatalogList(json, AppCatalogJsonEntryField.DISABLED_APPS);
                appCatalogList.addAll(apps);
            } else {
                return Optional.absent();
            }
        } catch (JsonParseException e) {
            LOGGER.error("Incoming Json is bad/malicious: {}", jsonString, e);
            throw new AppCatalogStorageException("unable to update AppCatalog, JSON is corrupt or not available", e);
        }

        return Optional.of(appCatalogList);
    }

    /**
     * Parses each element of the array stored under jsonArrayString, in array order. A missing,
     * JSON-null or non-array member counts as size 0, which logs a warning and returns an empty
     * list. An element that is not an object makes getAsJsonObject throw IllegalStateException,
     * which ends the whole parse.
     */
    private List<AppCatalogEntry> getAppCatalogList(final JsonObject json, final String jsonArrayString) {
        JsonElement jsonArrayElm = json.get(jsonArrayString);

        final int size;
        if (jsonArrayElm != null && !jsonArrayElm.isJsonNull() && jsonArrayElm.isJsonArray()) {
            size = jsonArrayElm.getAsJsonArray().size();
        } else {
            size = 0;
        }
        // The list is presized to the array length; size is 0 whenever jsonArrayElm may be null,
        // so the loop below never dereferences it in that case.
        final List<AppCatalogEntry> appCatalogList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            JsonObject itemObj = jsonArrayElm.getAsJsonArray().get(i).getAsJsonObject();
            AppCatalogEntry entry = parseEntryFromJson(itemObj.getAsJsonObject());
            appCatalogList.add(entry);
        }
        // This warning also fires for an array that is present but empty, not only for a missing
        // one.
        if (size == 0) {
            LOGGER.warn("Unable to update AppCatalog - {} JsonArray is empty or null", jsonArrayString);
        }
        LOGGER.debug("Number of Entries: {}", appCatalogList.size());
        return appCatalogList;
    }

    /**
     * Maps one catalog item to an entry. A missing or JSON-null field falls back to the default
     * passed to getJsonOptionalString. An unknown type becomes the helper's default type. The
     * install state comes from the device, looked up by appId and version.
     */
    protected AppCatalogEntry parseEntryFromJson(final JsonObject itemObj) {
        final String description = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.DESCRIPTION, null);
        final String appType = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.TYPE, null);
        AppCatalogType itemType = appCatJsonProcessorHelper.getItemTypeOrDefault(appType);
        final String appId = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.APP_ID, null);
        final String version = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.VERSION, null);
        LOGGER.debug("App Version: {}", version);
        // appId and version are passed as read, so they may be null here when the item lacks those
        // fields.
        AppCatalogEntryState state = appCatJsonProcessorHelper.getInstallState(appId, version);
        List<String> screenshotUrls = appCatJsonProcessorHelper.getScreenshotUrls(itemObj);
        String iconUrl = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.ICON_URL, null);
        String vendorName = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.VENDOR, null);
        // Reads the same field as version above but defaults to "", so the stored version is never
        // null, while getInstallState still receives null when the field is absent.
        String appVersion = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.VERSION, "");
        String appName = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.NAME, "Unknown");
        String installUrl = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.INSTALL_URL, null);
        // Mandatory only when the member exists, is not JSON null and reads as true; a missing or
        // null member means not mandatory.
        boolean mandatory = itemObj.get(AppCatalogJsonEntryField.MANDATORY) != null && !itemObj.get(AppCatalogJsonEntryField.MANDATORY).isJsonNull() && itemObj.get(AppCatalogJsonEntryField.MANDATORY)
                .getAsBoolean();
        String priceStrinng = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.PRICE, null);

        // When ParseUtils.parseDouble yields no value the price is 0, which AppCatalogEntry.isFree
        // counts as free because it tests price <= 0.
        double price = ParseUtils.parseDouble(priceStrinng).or(0d);

        // Only whether a non-empty configuration URI template is present is kept; the template
        // text itself is dropped.
        boolean configureUriFlag = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.CONFIGURATION_URI_TEMPLATE, "").length() > 0;

        AppCatalogGraphics appCatalogGraphics = new AppCatalogGraphics(screenshotUrls, iconUrl);

        AppCatalogInfo appCatalogInfo = new AppCatalogInfo(description, appId, vendorName, mandatory, price, installUrl, appVersion, appName, configureUriFlag);

        // Each entry receives the shared environment, which AppCatalogEntry uses to build icon and
        // screenshot paths under the cache folder.
        return new AppCatalogEntry(environment, appCatalogGraphics, appCatalogInfo, itemType, state);
    }

    /**
     * Downloads the catalog for one appId and returns the description of the first item whose
     * appId matches exactly. It returns "" for a null or empty appId, an empty body, no match, a
     * matching item without a description, malformed JSON or a 501. Any other MobiControlException
     * is rethrown as AppCatalogStorageException.
     */
    public String getDescription(String appId, AppCatalogStorage appCatalogStorage) throws AppCatalogStorageException {
        String description = "";
        if (appId == null || appId.isEmpty()) {
            LOGGER.warn("Unable to get description for the app, because the appId is null or empty");
            return description;
        }
        try {
            // appId is appended as a raw query parameter, without any encoding.
            String requestUri = appCatalogStorage.getJsonAppCatUrl() + "?appId=" + appId;
            String jsonString = getJsonObject(requestUri);

            if (StringUtils.isEmpty(jsonString)) {
                LOGGER.warn("Unable to update AppCatalog - {} appCatalogJsonObject is empty or null", jsonString);
                return description;
            }
            JsonObject json = JsonParser.parseString(jsonString).getAsJsonObject();

            JsonElement jsonArrayElm = json.get(AppCatalogJsonEntryField.APPS);

            final int size;
            if (jsonArrayElm != null && !jsonArrayElm.isJsonNull() && jsonArrayElm.isJsonArray()) {
                size = jsonArrayElm.getAsJsonArray().size();
            } else {
                size = 0;
            }
            for (int i = 0; i < size; i++) {
                JsonObject itemObj = jsonArrayElm.getAsJsonArray().get(i).getAsJsonObject();
                // The match is case-sensitive, and an item without an appId yields null, so it
                // never matches; the loop stops at the first match.
                if (appId.equals(getJsonOptionalString(itemObj, AppCatalogJsonEntryField.APP_ID, null))) {
                    description = getJsonOptionalString(itemObj, AppCatalogJsonEntryField.DESCRIPTION, "");
                    break;
                }
            }
            // An empty array or a missing one logs this warning; a non-empty array with no
            // matching item does not.
            if (size == 0) {
                LOGGER.warn("Unable to update AppCatalog - {} JsonArray is empty or null", "Apps");
            }
        } catch (JsonParseException e) {
            LOGGER.error("incoming Json is bad/malicious", e);
        } catch (NoImplementationResourceException e) {
            LOGGER.debug("No implementation exception", e);
        } catch (MobiControlException e) {
            throw new AppCatalogStorageException(e.getMessage(), e);
        }

        return description;
    }

    /**
     * Downloads the JSON at appCatConfigureUrl and turns its configuration URI member into a
     * UriHolder. It returns null for an empty URL, an empty body, a missing or JSON-null member,
     * malformed JSON, an IOException or a 501. Any other MobiControlException is wrapped in
     * AppCatalogStorageException.
     */
    public UriHolder getConfigureUri(String appCatConfigureUrl) throws AppCatalogStorageException {
        if (StringUtils.isEmpty(appCatConfigureUrl)) {
            return null;
        }

        try {
            final String jsonObject = getJsonObject(appCatConfigureUrl);

            if (!StringUtils.isEmpty(jsonObject)) {
                JsonObject json = JsonParser.parseString(jsonObject).getAsJsonObject();
                String configurationUri = getJsonOptionalString(json, AppCatalogJsonEntryField.CONFIGURATION_URI, null);
                if (configurationUri != null) {
                    // The value is unescaped before URL parsing, so it is stored in the JSON in
                    // escaped form.
                    configurationUri = StringEscapeUtils.unescapeJava(configurationUri);
                    return uriHolderProvider.fromUrl(configurationUri);
                }
            }
        } catch (JsonParseException | IOException | NoImplementationResourceException e) {
            LOGGER.debug("Exception", e);
        } catch (MobiControlException e) {
            throw new AppCatalogStorageException(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Returns or when the key is missing or holds JSON null; otherwise it uses Gson's getAsString,
     * which gives the text of a number or boolean (5 gives "5") and throws for a nested object.
     */
    private static String getJsonOptionalString(JsonObject json, String key, String or) {
        JsonElement element = json.get(key);
        if (element == null || element.isJsonNull()) {
            return or;
        } else {
            return element.getAsString();
        }
    }

}
