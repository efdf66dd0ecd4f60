/*
 * Holds the agent's enrollment and connection state. Most of it is read from persistent settings
 * storage and connection settings, while the user password, SSO token and file-enrollment flag are
 * kept only in memory. On the post-startup bus message it clears in-memory credentials and imports
 * root certificates. If no connection configuration exists, it then tries an mcsetup file and,
 * failing that, backup storage. A config-ready message marks the device ready and clears
 * credentials, a wipe message deletes connection, deployment-server and device settings, and a
 * cancel message clears credentials.
 */
package net.quaritor.mobicontrol.agent;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.comm.Constants;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.DefaultConnectionSettings;
import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.connectionbackup.ConnectionSettingsBackupService;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Priority;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.ssl.RootCertificateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class AgentManager {
    /**
     * Returned by getDeviceName when connection settings hold no device name; the %AUTONUM% token
     * is left as it is here.
     */
    private static final String DEFAULT_DEVICE_NAME = "AndroidPlus %AUTONUM%";

    /**
     * Integer activation state; a missing value is read as 0, which isTrialMode treats as trial.
     * Deleted on wipe.
     */
    public static final StorageKey ACTIVATION_STATE_KEY = StorageKey.forSectionAndKey("Activation", "State");
    /**
     * The user name is persisted, unlike the password and SSO token, and is set to an empty string
     * rather than deleted when auth data is reset.
     */
    static final StorageKey USER_NAME_KEY = StorageKey.forSectionAndKey("_private", "UserName");
    /**
     * Written by setConfigReady, set true on the config-ready message and deleted on wipe.
     */
    static final StorageKey DEVICE_READY_KEY = StorageKey.forSectionAndKey("_private", "configReady");
    static final StorageKey DEVICE_COPE_READY_CONFIG_KEY = StorageKey.forSectionAndKey("_private", "copeConfigReady");
    /**
     * Integer read by getConnectionTimeoutAD; this class never writes it.
     */
    static final StorageKey CONNECTION_TIMEOUT_AD = StorageKey.forSectionAndKey("Connection", "ADAuthenticationTimeOut");
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentManager.class);

    private final ConnectionSettings connectionSettings;
    private final RootCertificateManager rootCertificateManager;
    private final McSetupFinder mcSetupFinder;
    private final MessageBus messageBus;
    private final SettingsStorage storage;
    private final ConnectionSettingsBackupService connectionSettingsBackupService;
    private final DeploymentServerStorage deploymentServerStorage;
    private final SocketConnectionSettings socketConnectionSettings;

    /**
     * Milliseconds since the epoch at which this instance was constructed; it is never refreshed.
     */
    private final long logonTime;
    /**
     * The SSO token and password live only in memory; they start as null and become empty strings
     * after post-startup or any auth reset.
     */
    private String ssoToken;
    private String userPassword;
    /**
     * In-memory only; true after an mcsetup file with at least one setting was loaded, false after
     * a load found none.
     */
    private boolean fileBasedEnrollment;

    @Inject
    public AgentManager(final SettingsStorage storage,
                        final MessageBus messageBus,
                        final McSetupFinder mcSetupFinder,
                        final ConnectionSettings connectionSettings,
                        final RootCertificateManager rootCertificateManager,
                        final ConnectionSettingsBackupService connectionSettingsBackupService,
                        final DeploymentServerStorage deploymentServerStorage,
                        final SocketConnectionSettings socketConnectionSettings) {
        this.connectionSettings = connectionSettings;
        this.rootCertificateManager = rootCertificateManager;
        this.mcSetupFinder = mcSetupFinder;
        this.messageBus = messageBus;
        this.storage = storage;
        this.connectionSettingsBackupService = connectionSettingsBackupService;
        this.deploymentServerStorage = deploymentServerStorage;
        this.socketConnectionSettings = socketConnectionSettings;
        logonTime = System.currentTimeMillis();
    }

    /**
     * True when a non-empty enrollment id is stored; an absent id becomes null before the
     * emptiness check.
     */
    public boolean isEnrollmentPending() {
        final Optional<String> enrollmentIdOptional = connectionSettings.getEnrollmentId();
        final String enrollmentId = enrollmentIdOptional.orNull();

        return !StringUtils.isEmpty(enrollmentId);
    }

    public boolean isTrialMode() {
        // Activation state 0 and an unset state both count as trial; any other value means
        // activated.
        int currentActivationState = storage.getValue(ACTIVATION_STATE_KEY).getInteger().or(0);
        return currentActivationState == 0;
    }

    public int getConnectionTimeoutAD(final int defaultValue) {
        // Falls back to the caller's default when storage yields no integer for the key.
        return storage.getValue(CONNECTION_TIMEOUT_AD).getInteger().or(defaultValue);
    }

    public boolean hasConnectionConfiguration() {
        LOGGER.debug("begin");
        // Blocks while the connection settings are locked, so the values below are read only
        // afterwards.
        connectionSettings.waitIfLocked();
        LOGGER.debug("continuing");

        final boolean hasDSSettings = deploymentServerStorage.hasDeploymentServers();
        final String siteName = connectionSettings.getSiteName().orNull();
        final String devClass = connectionSettings.getDeviceClass().orNull();
        final String agentName = connectionSettings.getDeviceName().orNull();
        // Either a device name or a device class is enough to count as named.
        final boolean hasName = !StringUtils.isEmpty(agentName) || !StringUtils.isEmpty(devClass);

        LOGGER.debug("hasDs: {}, siteName: {}, deviceClass: {}, agentName: {}", hasDSSettings, siteName, devClass, agentName);

        // Site name is logged but plays no part in the result. For example, stored deployment
        // servers with no name but device class "X" give true, while a name without any deployment
        // server gives false.
        final boolean configuredFlag = hasDSSettings && hasName;

        LOGGER.debug("end - configuredFlag?: {}", configuredFlag);
        return configuredFlag;
    }


    /**
     * Looks for an mcsetup configuration file and, if found, copies its settings into the settings storage.
     */
    public synchronized void loadConfigurationFromExternalStorage() {
        final KeyValueString externalConfigurationSettings = mcSetupFinder.readMcSetup();

        // A null or empty result means no usable mcsetup file, so the file-enrollment flag is
        // cleared and nothing is written.
        if (externalConfigurationSettings == null || externalConfigurationSettings.size() == 0) {
            clearFileBasedEnrollment();
            return;
        }
        setFileBasedEnrollment();
        // Each entry key is turned into a storage key and each value is stored through its string
        // form, replacing any value already under that key.
        for (Map.Entry<String, Object> entry : externalConfigurationSettings.getHashtable().entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            storage.setValue(StorageKey.fromString(key), StorageValue.fromString(value.toString()));
        }

        // Announces the new settings on the bus; continueOnFailure keeps delivery going past a
        // failing listener.
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.agent.mcsetup.set"), Senders.continueOnFailure());

        // Runs after the values are written, so certificates that came from the mcsetup file are
        // included in the import.
        rootCertificateManager.importCertificatesFromSettingsStorage();
    }

    public String getUserName() {
        return storage.getValue(USER_NAME_KEY).getString().or("");
    }

    /**
     * Written to persistent storage, so the name survives restarts until it is reset or wiped.
     */
    public void setUserName(final String userName) {
        storage.setValue(USER_NAME_KEY, StorageValue.fromString(userName));
    }

    public long getLogonTime() {
        return logonTime;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(final String userPassword) {
        this.userPassword = userPassword;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public void clearSsoToken() {
        // Sets an empty string rather than null, so getSsoToken returns "" after a clear.
        this.ssoToken = "";
    }

    public boolean isFileBasedEnrollment() {
        return fileBasedEnrollment;
    }

    public void setFileBasedEnrollment() {
        this.fileBasedEnrollment = true;
    }

    public void clearFileBasedEnrollment() {
        this.fileBasedEnrollment = false;
    }

    public boolean isDebugVersion() {
        return connectionSettings.isDebugMode();
    }

    public void setDebugVersion(boolean debugVersion) {
        connectionSettings.setDebugMode(debugVersion);
    }

    public boolean isConfigReceived() {
        return storage.getValue(DEVICE_READY_KEY).getBoolean().or(false);
    }

    /**
     * Checks whether the device is ready to receive the silent config on COPE.
     *
     * @return true if the COPE ready flag is stored, false otherwise
     */
    public boolean isCopeReadyToReceiveConfigSilently() {
        return storage.getValue(DEVICE_COPE_READY_CONFIG_KEY).getBoolean().or(false);
    }

    /**
     * Startup order: credentials from a previous run are cleared in memory, then stored
     * certificates are imported. After that the configuration sources are tried from file to
     * backup, each only when the previous step left hasConnectionConfiguration false.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() throws MessageListenerException {
        setUserPassword("");
        clearSsoToken();
        rootCertificateManager.importCertificatesFromSettingsStorage();

        if (!hasConnectionConfiguration()) {
            // A found mcsetup file also triggers a second certificate import inside
            // loadConfigurationFromExternalStorage.
            loadConfigurationFromExternalStorage();
            if (!hasConnectionConfiguration()) {
                connectionSettingsBackupService.loadConfigurationFromBackupStorage();
            }
        }
    }

    /**
     * Runs with HIGH priority on the bus; it marks the device ready before clearing credentials,
     * including the persisted user name.
     */
    @Subscribe(@To(value = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", withPriority = Priority.HIGH))
    public void onConfigReceived() {
        setConfigReady(true);
        LOGGER.debug("Enrollment complete, clearing auth data");
        resetAuthenticationData();
    }

    /**
     * Wipe order: connection, socket and deployment-server settings are cleared first. Then
     * individual keys and the whole "Device" and "Info" sections are deleted, and credentials are
     * reset last.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void onWipe() {
        connectionSettings.clear();
        socketConnectionSettings.clear();
        deploymentServerStorage.clear();
        storage.deleteKey(DefaultConnectionSettings.FULL_ENROLMENT_IP_ADDRESS);
        storage.deleteKey(DEVICE_READY_KEY);
        storage.deleteKey(DEVICE_COPE_READY_CONFIG_KEY);
        storage.deleteKey(ACTIVATION_STATE_KEY);
        storage.deleteKey(Constants.DS_MESSAGES_SIGN_KEY);
        storage.deleteSection("Device");
        storage.deleteSection("Info");
        resetAuthenticationData();
    }

    public void setConfigReady(boolean configReady) {
        LOGGER.debug("Config Received = {}", configReady);
        storage.setValue(DEVICE_READY_KEY, StorageValue.fromBoolean(configReady));
    }

    /**
     * Stores whether the device is ready to receive the silent config on COPE.
     *
     * @param isCopeReady the COPE ready flag to store
     */
    public void setCopeReadyToReceiveConfigSilently(final boolean isCopeReady) {
        LOGGER.debug("Config Cope Ready");
        storage.setValue(DEVICE_COPE_READY_CONFIG_KEY, StorageValue.fromBoolean(isCopeReady));
    }

    /**
     * Called directly by onConfigReceived and onWipe, and also subscribed to the cancel event.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.EVENT_CANCEL"))
    public void resetAuthenticationData() {
        LOGGER.debug("Resetting auth data");
        setUserName("");
        setUserPassword("");
        clearSsoToken();
    }

    public Optional<DeploymentServer> getBestDeploymentServerAddress() {
        // Absent when the stored deployment servers yield no best server.
        return Optional.fromNullable(deploymentServerStorage.getDeploymentServers().getBestServer());
    }

    public String getSiteName() {
        return connectionSettings.getSiteName().or("");
    }

    public String getDeviceClass() {
        return connectionSettings.getDeviceClass().or("");
    }

    public String getDeviceName() {
        // Falls back to DEFAULT_DEVICE_NAME, while site name and device class fall back to "".
        return connectionSettings.getDeviceName().or(DEFAULT_DEVICE_NAME);
    }

    public KeyValueString getSettingsFromMcSetup() {
        // Reads the mcsetup file again without writing anything to storage or changing the
        // file-enrollment flag.
        return mcSetupFinder.readMcSetup();
    }

    public void removeMcSetupFile() {
        // A failure to locate the file is logged at debug level and swallowed, so callers get no
        // signal; an empty path means nothing is deleted.
        try {
            final String mcSetupPath = mcSetupFinder.locateSetupSettings();
            if (!StringUtils.isEmpty(mcSetupPath)) {
                FileUtils.deleteFileByName(mcSetupPath);
            }
        } catch (final SdCardException e) {
            LOGGER.debug("Failed to delete mcsetup.ini file ", e);
        }
    }

    public void storeCompanionAgentDeviceId(final String deviceId) {
        // Blank ids are ignored, leaving any stored device id unchanged.
        if (StringUtils.isNotBlank(deviceId)) {
            connectionSettings.setDeviceId(deviceId);
        }
    }
}
