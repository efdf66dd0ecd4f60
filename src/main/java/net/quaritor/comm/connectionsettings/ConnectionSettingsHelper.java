/*
 * Holds the storage side effects shared by connection settings: clearing the primary deployment
 * server section and recording the deployment server version. updateDsVersion writes the new
 * version both to settings storage under Device/DSVer and to the server version preference. It
 * then compares the old and new versions and, when ServerUpgradeChecker reports an upgrade, sends
 * a SERVER_UPGRADED message on the message bus. removeDsVersion clears only the preference and
 * leaves the DSVer settings key in place.
 */
package net.quaritor.comm.connectionsettings;

import javax.inject.Inject;

import net.quaritor.mobicontrol.common.ServerUpgradeChecker;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.remotecontrol.ServerVersionPreference;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class ConnectionSettingsHelper {
    static final StorageKey DS_VERSION = StorageKey.forSectionAndKey("Device", "DSVer");
    private final DeploymentServerStorage dsStorage;
    private final SettingsStorage storage;
    private final ServerVersionPreference serverVersionPreference;
    private final MessageBus messageBus;

    @Inject
    public ConnectionSettingsHelper(DeploymentServerStorage dsStorage,
                                    SettingsStorage storage,
                                    ServerVersionPreference serverVersionPreference,
                                    MessageBus messageBus){
        this.dsStorage = dsStorage;
        this.storage = storage;
        this.serverVersionPreference = serverVersionPreference;
        this.messageBus = messageBus;
    }

    void clearPrimaryServers() {
        dsStorage.clearSection(DeploymentServerStorageSection.PRIMARY);
    }

    void updateDsVersion(String oldVersion, String newVersion) {
        storage.setValue(DS_VERSION, StorageValue.fromString(newVersion));
        serverVersionPreference.storeVersion(newVersion);
        // The old value comes from the caller, so the previous version must be read before this
        // method overwrites it.
        if(ServerUpgradeChecker.isServerUpgraded(oldVersion,newVersion)){
            sendServerUpgradeNotification();
        }
    }


    private void sendServerUpgradeNotification() {
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.SERVER_UPGRADED");
    }

    void removeDsVersion() {
        serverVersionPreference.removeVersion();
    }
}
