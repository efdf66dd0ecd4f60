/*
 * Stores the agent's connection and enrollment settings as typed values under section/key pairs in
 * a SettingsStorage, with one key per getter/setter pair. It also copies a subset of these
 * settings to and from a ConnectionBackupStorage, loads settings and deployment-server lists from
 * a KeyValueString, and deletes enrollment data in clear. Debug mode is handed to
 * DebugModeSettings, and deployment-server version and list upkeep go to ConnectionSettingsHelper.
 * A one-permit semaphore gives callers an explicit lock/unlock pair, but none of the accessors
 * take it themselves, so callers must bracket any multi-step change.
 */
package net.quaritor.comm.connectionsettings;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import net.quaritor.comm.Constants;
import net.quaritor.comm.util.UriHolderProvider;
import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds data of the connection settings, kept in a {@link SettingsStorage}.
 */
@Singleton
@SuppressWarnings({ "checkstyle:InterfaceIsType", "checkstyle:MethodCount" })
public class DefaultConnectionSettings implements ConnectionSettings {
    // Upper bound, exclusive, for readLowerPriorityServers, so priorities 1 through 4 are read.
    private static final int MAX_PRIORITY = 5;
    // ----- Settings keys
    public static final StorageKey FULL_ENROLMENT_IP_ADDRESS = StorageKey.forSectionAndKey("Enrolment", "ServerName");
    public static final StorageKey MANAGED_ACCOUNT_TYPE = StorageKey.forSectionAndKey("Device", "AndroidAccountType");
    // getEnrolledRequestTokenUrlTemplate removes every "!" from this value before turning it into
    // a URI; backup and restore carry it unchanged.
    public static final StorageKey MANAGED_GOOGLE_PLAY_REQUEST_TOKEN =
            StorageKey.forSectionAndKey("Device", "AndroidAccountRequestTokenUrl");
    public static final StorageKey FULL_DEVICE_ID = StorageKey.forSectionAndKey("_private", "DeviceID");
    // Read with a default of true when absent; in backup storage it travels as the integer TRUE or
    // FALSE rather than as a boolean.
    public static final StorageKey IS_PRODUCTION = StorageKey.forSectionAndKey("_private", "IsProduction");

    static final StorageKey FULL_DEVICE_NAME = StorageKey.forSectionAndKey("Device", "DeviceName");
    static final StorageKey FULL_DEVICE_CLASS = StorageKey.forSectionAndKey("Device", "DeviceClass");
    static final StorageKey FULL_SITE_NAME = StorageKey.forSectionAndKey("Info", "SiteName");
    static final StorageKey FULL_METHOD = StorageKey.forSectionAndKey("Info", "Method");
    static final StorageKey FULL_UUID = StorageKey.forSectionAndKey("Device", "UUID");
    static final StorageKey ENROLLED_USER_EMAIL_ADDRESS = StorageKey.forSectionAndKey("Device", "EnrolledUserEmail");
    // Held as a boolean in SettingsStorage but written to backup storage as the integer TRUE or
    // FALSE.
    static final StorageKey SKIP_GOOGLE_ACCOUNT_ADDITION = StorageKey.forSectionAndKey("Info", "SkipGoogleAccountAddition");

    private static final StorageKey CLIENT_CERTIFICATE = StorageKey.forSectionAndKey("Comm", "CertId");
    private static final StorageKey FULL_ENROLMENT_ID = StorageKey.forSectionAndKey("Info", "EnrollmentID");
    private static final StorageKey DEPLOY_SERVER = StorageKey.forSectionAndKey("Connection", "DeploySvr1");
    private static final StorageKey ADD_DEVICE_RULE_ID = StorageKey.forSectionAndKey("Device", "AddDeviceRuleId");
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultConnectionSettings.class);
    // Integer encodings for boolean flags in ConnectionBackupStorage, which receives ints from
    // backup and hands ints back to restore.
    private static final int FALSE = 0;
    private static final int TRUE = 1;

    // One permit, so only one caller can be between lock() and unlock() at a time; a Semaphore is
    // not reentrant, so a thread that calls lock() twice blocks on itself, and an unlock() without
    // a matching lock() adds a second permit.
    private final Semaphore settingsAccessLock;
    private final SettingsStorage storage;
    private final DebugModeSettings debugModeSettings;
    private final UriHolderProvider uriHolderProvider;

    private final ConnectionSettingsHelper connectionSettingsHelper;

    @Inject
    public DefaultConnectionSettings(final SettingsStorage storage, final DebugModeSettings debugModeSettings, final UriHolderProvider uriHolderProvider, final ConnectionSettingsHelper connectionSettingsHelper) {
        this.storage = storage;
        this.debugModeSettings = debugModeSettings;
        this.uriHolderProvider = uriHolderProvider;
        this.connectionSettingsHelper = connectionSettingsHelper;
        settingsAccessLock = new Semaphore(1);
    }

    @Override
    public void lock() {
        // Waits without reacting to interrupts; an interrupt that arrives while waiting is only
        // recorded in the thread's interrupt status.
        settingsAccessLock.acquireUninterruptibly();
    }

    @Override
    public void unlock() {
        settingsAccessLock.release();
    }

    @Override
    public void waitIfLocked() {
        // Takes and at once gives back the permit, so this returns only after any current holder
        // has unlocked; it keeps nothing, so another caller may lock again straight afterwards.
        lock();
        unlock();
    }

    @Override
    public void setEnrollmentMethod(final int method) {
        storage.setValue(FULL_METHOD, StorageValue.fromInt(method));
    }

    @Override
    public RequestTokenUrl getEnrolledRequestTokenUrlTemplate() {
        // The template can only be built once a device ID has been stored; otherwise this throws
        // instead of returning a partial URL.
        if (!getDeviceId().isPresent()) {
            throw new IllegalStateException("[ConnectionSettings] Must be a valid DeviceId!");
        }

        final StorageKey storageKey = MANAGED_GOOGLE_PLAY_REQUEST_TOKEN;
        // An absent stored value stays absent here, which leads to the exception below.
        final Optional<String> urlOptional = storage.getValue(storageKey).getString().or(Optional.<String>absent());
        if (!urlOptional.isPresent()) {
            throw new IllegalStateException("[ConnectionSettings] Key "+ storageKey +" must be defined!");
        }

        // Every "!" is dropped wherever it occurs, so a stored value "ab!c!" becomes "abc".
        final String url = urlOptional.get().replace("!", "");
        return new RequestTokenUrl(uriHolderProvider.fromUrl(url));
    }

    // Static and given the storage explicitly so the static getConnectionSettingsMap can share the
    // same key read as the instance getter.
    private static Optional<String> getDeviceNameFromStorage(final SettingsStorage storage) {
        return storage.getValue(FULL_DEVICE_NAME).getString();
    }

    @Override
    public Optional<String> getDeviceName() {
        return getDeviceNameFromStorage(storage);
    }

    @Override
    public void setDeviceName(final String value) {
        LOGGER.info("Renaming device to: {}", value);
        storage.setValue(FULL_DEVICE_NAME, StorageValue.fromString(value));
    }

    private static Optional<String> getDeviceClassFromStorage(final SettingsStorage storage) {
        return storage.getValue(FULL_DEVICE_CLASS).getString();
    }

    @Override
    public Optional<String> getDeviceClass() {
        return getDeviceClassFromStorage(storage);
    }

    @Override
    public void setDeviceClass(final String value) {
        storage.setValue(FULL_DEVICE_CLASS, StorageValue.fromString(value));
    }

    @Override
    public Optional<String> getSiteName() {
        return getSiteNameFromStorage(storage);
    }

    private static Optional<String> getSiteNameFromStorage(final SettingsStorage storage) {
        return storage.getValue(FULL_SITE_NAME).getString();
    }

    @Override
    public void setSiteName(final String value) {
        storage.setValue(FULL_SITE_NAME, StorageValue.fromString(value));
    }

    @Override
    public Optional<String> getDeviceId() {
        return storage.getValue(FULL_DEVICE_ID).getString();
    }

    @Override
    public void setDeviceId(final String value) {
        LOGGER.info("Setting deviceId: {}", value);
        storage.setValue(FULL_DEVICE_ID, StorageValue.fromString(value));
    }

    @Override
    public Optional<String> getEnrollmentId() {
        return storage.getValue(FULL_ENROLMENT_ID).getString();
    }

    @Override
    public void setEnrollmentId(final String value) {
        // A null argument deletes the key rather than storing anything; an empty string is stored
        // as given.
        final Optional<String> optionalEnrollmentId = Optional.fromNullable(value);

        if (optionalEnrollmentId.isPresent()) {
            storage.setValue(FULL_ENROLMENT_ID, StorageValue.fromString(optionalEnrollmentId.get()));
        } else {
            deleteEnrollmentId();
        }
    }

    @Override
    public void deleteEnrollmentId() {
        storage.deleteKey(FULL_ENROLMENT_ID);
    }

    @Override
    public boolean isDebugMode() {
        return debugModeSettings.isDebugMode();
    }

    @Override
    public void setDebugMode(final boolean isDebugMode) {
        debugModeSettings.setDebugMode(isDebugMode);
    }

    @Override
    public String getAgentUniqueId() {
        // An absent value becomes "" here; if the result is judged empty, a random UUID is made
        // and saved, so later calls return that same value.
        String uuid = storage.getValue(FULL_UUID).getString().or("");
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            setAgentUniqueId(uuid);
        }
        return uuid;
    }

    @Override
    public void setAgentUniqueId(final String uuid) {
        storage.setValue(FULL_UUID, StorageValue.fromString(uuid));
    }

    @Override
    public Optional<String> getEnrolledUserEmailAddress() {
        return storage.getValue(ENROLLED_USER_EMAIL_ADDRESS).getString();
    }

    @Override
    public void setEnrolledUserEmailAddress(final String enrolledUserEmail) {
        // Null deletes the key, so a later getter returns absent rather than an empty string.
        if (enrolledUserEmail == null) {
            storage.deleteKey(ENROLLED_USER_EMAIL_ADDRESS);
        } else {
            storage.setValue(ENROLLED_USER_EMAIL_ADDRESS, StorageValue.fromString(enrolledUserEmail));
        }
    }

    @Override
    public AndroidWorkGoogleAccountType getAndroidWorkGoogleAccountType() {
        // An absent stored value reaches fromInt as -1.
        final AndroidWorkGoogleAccountType result =
                AndroidWorkGoogleAccountType.fromInt(storage.getValue(MANAGED_ACCOUNT_TYPE).getInteger().or(-1));
        LOGGER.debug("AndroidWorkGoogleAccountType:{}", result.name());

        return result;
    }

    @Override
    public void backup(final ConnectionBackupStorage storage) {
        final Optional<String> siteName = getSiteName();
        if (siteName.isPresent()) {
            storage.put(FULL_SITE_NAME.getKey(), siteName.get());
        }
        final Optional<String> deviceClass = getDeviceClass();
        if (deviceClass.isPresent()) {
            storage.put(FULL_DEVICE_CLASS.getKey(), deviceClass.get());
        }
        final Optional<String> deviceName = getDeviceName();
        if (deviceName.isPresent()) {
            storage.put(FULL_DEVICE_NAME.getKey(), deviceName.get());
        }
        final Optional<String> deviceId = getDeviceId();
        if (deviceId.isPresent()) {
            storage.put(FULL_DEVICE_ID.getKey(), deviceId.get());
        }
        // An absent production flag reads as true, so it is backed up as 1.
        storage.put(IS_PRODUCTION.getKey(), isProductionFlagSet() ? TRUE : FALSE);
        final Optional<String> enrolledUserEmailAddress = getEnrolledUserEmailAddress();
        if (enrolledUserEmailAddress.isPresent()) {
            storage.put(ENROLLED_USER_EMAIL_ADDRESS.getKey(), enrolledUserEmailAddress.get());
        }
        final AndroidWorkGoogleAccountType androidWorkGoogleAccountType = getAndroidWorkGoogleAccountType();
        storage.put(MANAGED_ACCOUNT_TYPE.getKey(), androidWorkGoogleAccountType.toInt());
        storage.put(SKIP_GOOGLE_ACCOUNT_ADDITION.getKey(),
                isSkipGoogleAccountAdditionFlagSet() ? TRUE : FALSE);
        final Optional<String> managedGooglePlayTokenUrl = getManagedGooglePlayTokenUrl();
        if (managedGooglePlayTokenUrl.isPresent()) {
            storage.put(MANAGED_GOOGLE_PLAY_REQUEST_TOKEN.getKey(), managedGooglePlayTokenUrl.get());
        }
        storage.put(FULL_UUID.getKey(), getAgentUniqueId());
    }

    @Override
    public void restore(final ConnectionBackupStorage storage) {
        Preconditions.actIfNotNull(storage.getString(FULL_SITE_NAME.getKey()), this::setSiteName);
        Preconditions.actIfNotNull(storage.getString(FULL_DEVICE_CLASS.getKey()), this::setDeviceClass);
        Preconditions.actIfNotNull(storage.getString(FULL_DEVICE_ID.getKey()), deviceId -> {
            LOGGER.info("ConnectionBackupStorage setting deviceId");
            setDeviceId(deviceId);
        });
        Preconditions.actIfNotNull(storage.getString(FULL_DEVICE_NAME.getKey()), this::setDeviceName);
        Preconditions.actIfNotNull(storage.getString(FULL_UUID.getKey()), this::setAgentUniqueId);
        setEnrolledUserEmailAddress(storage.getString(ENROLLED_USER_EMAIL_ADDRESS.getKey()));
        setAndroidAccountType(AndroidWorkGoogleAccountType.fromInt(storage.getInt(MANAGED_ACCOUNT_TYPE.getKey())));
        setManagedGooglePlayAccountRequestToken(storage.getString(MANAGED_GOOGLE_PLAY_REQUEST_TOKEN.getKey()));
        // Only a non-zero value writes true; a 0 leaves whatever is already stored.
        setSkipGoogleAccountAddition(storage.getInt(SKIP_GOOGLE_ACCOUNT_ADDITION.getKey()));
        // Only a value other than 1 writes false; a 1 leaves the stored value alone, which reads
        // as true when absent.
        setProduction(storage.getInt(IS_PRODUCTION.getKey()));
    }

    @Override
    public void clear() {
        // Of the keys declared here, device ID, UUID, production flag, method, deploy server and
        // add-device rule ID are not deleted, so they survive a clear.
        LOGGER.debug("ConnectionSettings...");

        storage.deleteKey(FULL_SITE_NAME);
        storage.deleteKey(FULL_DEVICE_CLASS);
        storage.deleteKey(FULL_DEVICE_NAME);
        storage.deleteKey(FULL_ENROLMENT_ID);
        storage.deleteKey(ConnectionSettingsHelper.DS_VERSION);
        storage.deleteKey(CLIENT_CERTIFICATE);
        storage.deleteKey(ENROLLED_USER_EMAIL_ADDRESS);
        debugModeSettings.clear();
        storage.deleteKey(MANAGED_ACCOUNT_TYPE);
        storage.deleteKey(SKIP_GOOGLE_ACCOUNT_ADDITION);
        storage.deleteKey(MANAGED_GOOGLE_PLAY_REQUEST_TOKEN);

        connectionSettingsHelper.removeDsVersion();
    }

    // Returns only site name, device class and device name, each under toKeyString() rather than
    // the bare getKey() used for backup; absent values are left out, so an empty storage gives an
    // empty map.
    public static Map<String, String> getConnectionSettingsMap(final SettingsStorage storage) {
        final HashMap<String, String> connectionGroup = new HashMap<String, String>();
        final Optional<String> siteName = getSiteNameFromStorage(storage);
        if (siteName.isPresent()) {
            connectionGroup.put(FULL_SITE_NAME.toKeyString(), siteName.get());
        }
        final Optional<String> deviceClass = getDeviceClassFromStorage(storage);
        if (deviceClass.isPresent()) {
            connectionGroup.put(FULL_DEVICE_CLASS.toKeyString(), deviceClass.get());
        }
        final Optional<String> deviceName = getDeviceNameFromStorage(storage);
        if (deviceName.isPresent()) {
            connectionGroup.put(FULL_DEVICE_NAME.toKeyString(), deviceName.get());
        }
        return connectionGroup;
    }

    @Override
    public void restoreFromKeyString(final KeyValueString keyValues) {
        // Server lists are replaced only when at least one key names a deployment server; in that
        // case primary servers are cleared through the helper before the new numbered entries are
        // written.
        if (hasDSAddressToSave(keyValues)) {
            clearPrimaryServers();
            readHighPriorityServers(keyValues);
            readLowerPriorityServers(keyValues);
        }
        final String deviceId = keyValues.getString(FULL_DEVICE_ID.getKey());
        if (deviceId != null) {
            LOGGER.info("KeyValueString setting deviceId");
            setDeviceId(deviceId);
        }
        final String deviceName = keyValues.getString(FULL_DEVICE_NAME.getKey());
        if (deviceName != null) {
            LOGGER.info("Renaming device to: {}", deviceName);
            setDeviceName(deviceName);
        }
        final String deviceClass = keyValues.getString(FULL_DEVICE_CLASS.getKey());
        if (deviceClass != null) {
            setDeviceClass(deviceClass);
        }

        // Unlike the other fields, this flag is always written, defaulting to false when the key
        // is missing, so loading a string without it resets a previously set flag.
        final boolean skipGoogleAccountAddition = keyValues.getBoolean(SKIP_GOOGLE_ACCOUNT_ADDITION.getKey(), false);
        storage.setValue(SKIP_GOOGLE_ACCOUNT_ADDITION, StorageValue.fromBoolean(skipGoogleAccountAddition));

        final String managedGooglePlayAccountRequestToken =
                keyValues.getString(MANAGED_GOOGLE_PLAY_REQUEST_TOKEN.getKey());
        if (managedGooglePlayAccountRequestToken != null) {
            setManagedGooglePlayAccountRequestToken(managedGooglePlayAccountRequestToken);
        }
        // Null when the key is missing, in which case the stored account type is kept.
        final Integer accountType = keyValues.getInt(MANAGED_ACCOUNT_TYPE.getKey());
        if (accountType != null) {
            setAndroidAccountType(AndroidWorkGoogleAccountType.fromInt(accountType));
        }
        final String dsVersion = keyValues.getString(ConnectionSettingsHelper.DS_VERSION.getKey());
        if (dsVersion != null) {
            setDsVersion(dsVersion);
        }
    }

    @Override
    public boolean isSkipGoogleAccountAdditionFlagSet() {
        return storage.getValue(SKIP_GOOGLE_ACCOUNT_ADDITION).getBoolean().or(false);
    }

    private void setSkipGoogleAccountAddition(final int skipGoogleAccountAddition) {
        if (skipGoogleAccountAddition != FALSE) {
            storage.setValue(SKIP_GOOGLE_ACCOUNT_ADDITION, StorageValue.fromBoolean(true));
        }
    }

    // Reads the current version first so the helper gets both the old and the new value.
    protected void setDsVersion(final String dsVersion) {
        connectionSettingsHelper.updateDsVersion(getDsVersion(), dsVersion);
    }

    @Override
    public String getDsVersion() {
        // Empty string when no version is stored.
        return storage.getValue(ConnectionSettingsHelper.DS_VERSION).getString().or("");
    }

    @Override
    public String getClientCertificateAlias() {
        // Empty string when no alias is stored.
        return storage.getValue(CLIENT_CERTIFICATE).getString().or("");
    }

    @Override
    public void setClientCertificateAlias(final String certAlias) {
        storage.setValue(CLIENT_CERTIFICATE, StorageValue.fromString(certAlias));
    }

    @Override
    public void storeConnection(final String deploymentServer, final String group, final String deviceClass) {
        storage.setValue(Constants.FULL_DEVICE_CLASS, StorageValue.fromString(deviceClass));
        storage.setValue(Constants.FULL_SITE_NAME, StorageValue.fromString(group));
        storage.setValue(DEPLOY_SERVER, StorageValue.fromString(deploymentServer));
    }

    private void setPrimaryDeploymentServer(final String server, final int serverNumber) {
        storage.setValue(DeploymentServerStorage.getPrimaryDsKeyAt(serverNumber), StorageValue.fromString(server));
    }

    // The key is chosen by both priority level and position within that level.
    private void setSecondaryDeploymentServer(final int priority, final int serverNumber, final String server) {
        storage.setValue(DeploymentServerStorage.getPrioritizedDsKeyAt(priority, serverNumber), StorageValue.fromString(server));
    }

    @Override
    public void setAddDeviceRuleId(final int ruleId) {
        storage.setValue(ADD_DEVICE_RULE_ID, StorageValue.fromInt(ruleId));
    }

    private void clearPrimaryServers() {
        connectionSettingsHelper.clearPrimaryServers();
    }

    private void readHighPriorityServers(final KeyValueString keyValues) {
        // Reads DeploySvr1, DeploySvr2 and so on, stopping at the first missing number; with
        // DeploySvr1 and DeploySvr3 only, just server 1 is stored.
        int deploySer = 1;
        String address = keyValues.getString("DeploySvr1");
        while (address != null) {
            LOGGER.debug("deploySer:{}, address:{}", "DeploySvr" + deploySer, address);
            setPrimaryDeploymentServer(address, deploySer);
            // The pre-increment moves to the next number before the key is built, so the count and
            // the stored position stay matched.
            address = keyValues.getString("DeploySvr" + ++deploySer);
        }
    }

    private void readLowerPriorityServers(final KeyValueString keyValues) {
        // For each priority from 1 to 4, reads the level's prefix followed by 1, 2, … until the
        // first gap; for example, prefix+1 and prefix+2 present with prefix+3 missing stores two
        // servers at that level.
        for (int priority = 1; priority < MAX_PRIORITY; priority++) {
            int deploySer = 0;
            String address;
            final String deploymentServer = DeploymentServerStorage.getDeploymentServerPrefix(priority);
            do {
                address = keyValues.getString(deploymentServer + ++deploySer);
                if (address != null) {
                    LOGGER.debug("deploySer:{}, address:{}", deploymentServer + deploySer, address);
                    setSecondaryDeploymentServer(priority, deploySer, address);
                }
            } while (address != null);
        }
    }

    // Checks raw keys by prefix only, so a single entry such as "DeploySvr7" is enough to return
    // true.
    private static boolean hasDSAddressToSave(final KeyValueString keyValues) {
        for (final String key : keyValues.getHashtable().keySet()) {
            if (key.startsWith("DeploySvr") || key.startsWith("PDS")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setManagedGooglePlayAccountRequestToken(final String managedGooglePlayAccountRequestToken) {
        if (managedGooglePlayAccountRequestToken == null) {
            storage.deleteKey(MANAGED_GOOGLE_PLAY_REQUEST_TOKEN);
        } else {
            storage.setValue(MANAGED_GOOGLE_PLAY_REQUEST_TOKEN,
                    StorageValue.fromString(managedGooglePlayAccountRequestToken));
        }
    }

    @Override
    public Optional<String> getManagedGooglePlayTokenUrl() {
        return storage.getValue(MANAGED_GOOGLE_PLAY_REQUEST_TOKEN).getString();
    }

    @Override
    public void setAndroidAccountType(final AndroidWorkGoogleAccountType androidAccountType) {
        storage.setValue(MANAGED_ACCOUNT_TYPE, StorageValue.fromInt(androidAccountType.toInt()));
    }

    // Empty string when no deploy server is stored.
    public String getDeployServer() {
        return storage.getValue(DEPLOY_SERVER).getString().or("");
    }

    private boolean isProductionFlagSet() {
        // An absent flag counts as production.
        return storage.getValue(IS_PRODUCTION).getBoolean().or(true);
    }

    private void setProduction(final int production) {
        // Maps 0 or 2 to a stored false, while 1 leaves the stored value unchanged rather than
        // writing true.
        if (production != TRUE) {
            storage.setValue(IS_PRODUCTION, StorageValue.fromBoolean(false));
        }
    }
}
