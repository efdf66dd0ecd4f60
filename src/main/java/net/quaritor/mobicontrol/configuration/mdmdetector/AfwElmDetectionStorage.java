package net.quaritor.mobicontrol.configuration.mdmdetector;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.configuration.AgentConfigurationStorage;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.RcApi;
import net.quaritor.mobicontrol.util.DatabasePathAccessor;
import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

/**
 * Injectable SharedPreferences storage. Used to persist status of Afw Elm detection.
 */
public class AfwElmDetectionStorage {
    // Stores status of Afw Elm detection
    private static final String PREFERENCE_NAME = "AfwElmStorage";
    private static final String PREFERENCE_KEY = "DetectionEnabled";

    // Used to check if fresh installation or upgrade
    private final DatabasePathAccessor databasePathAccessor;

    private final PrefsStorage storage;

    // Used to convert legacy configuration
    private final PrefsStorage legacyStorage;
    private static final String LEGACY_PREFERENCE_NAME = "app";
    private static final String LEGACY_PREFERENCE_KEY = "rc";
    private static final String LEGACY_PREFERENCE_VALUE = RcApi.ANDROID_MEDIA_PROJECTION.name();

    private final AgentConfigurationStorage agentConfigurationStorage;

    @Inject
    public AfwElmDetectionStorage(DatabasePathAccessor databasePathAccessor, DeviceStorageProvider storageProvider, AgentConfigurationStorage agentConfigurationStorage) {
        this.databasePathAccessor = databasePathAccessor;
        // Detection status and the legacy "rc" value live in two separate preference stores.
        this.storage = storageProvider.getStorage(PREFERENCE_NAME);
        this.legacyStorage = storageProvider.getStorage(LEGACY_PREFERENCE_NAME);
        this.agentConfigurationStorage = agentConfigurationStorage;
    }

    /**
     * @return true for fresh installation, false for update.
     * This value indicates whether AfwElm detection will be enabled or not at startup
     */
    boolean isDetectionEnabled() {
        return isDetectionEnabledInternal();
    }

    /**
     * Change detection status
     * @param detectionStateToSet status to set
     */
    void setDetectionEnabled(boolean detectionStateToSet) {
        storage.applyTransaction(new PrefsTransaction(false).addBoolean(PREFERENCE_KEY, detectionStateToSet));
    }

    /**
     * Use to prepare storage for future use.
     * Helps to determine AfwDetection status for fresh installation.
     */
    public void prepareStorage() {
        // A fresh install is judged by the default database file not existing yet. This must run
        // before that database is first created, or every install looks like an upgrade.
        if (isFreshAgentInstallation()) {
            setDetectionEnabled(true);
        }
    }

    /**
     * Use to convert legacy configuration.
     * If legacy configuration requires Samsung RemoteView
     * it sets Samsung ELM dormant.
     */
    public void convertLegacyDormancyStorage() {
        // Only ever marks Samsung ELM dormant. An existing dormant setting is never cleared here.
        if (isEnforcingRemoteView()) {
            setElmDormant();
        }
    }

    /**
     * Returns current settings value.
     */
    private boolean isDetectionEnabledInternal() {
        // Defaults to false when never written. An upgrade, where prepareStorage writes nothing,
        // therefore leaves detection disabled.
        return storage.getBoolean(PREFERENCE_KEY, false);
    }

    /**
     * @return true if no previous installations detected
     */
    private boolean isFreshAgentInstallation() {
        return !databasePathAccessor.getDefaultDatabasePath().exists();
    }

    /**
     * @return true if configuration stored in legacy storage indicates remote view was enforced
     */
    private boolean isEnforcingRemoteView() {
        // Compares against the enum constant's name, so renaming ANDROID_MEDIA_PROJECTION stops
        // the match. A missing key reads as null and never matches.
        return LEGACY_PREFERENCE_VALUE.equals(legacyStorage.getString(LEGACY_PREFERENCE_KEY, null));
    }

    /**
     * sets Samsung ELM to dormant.
     */
    private void setElmDormant() {
        agentConfigurationStorage.setDormantMdm(Mdm.SAMSUNG_ELM);
    }
}
