/*
 * Keeps AgentDeviceConfigHandler's behaviour, including the location change event and the
 * connection-gated ready message, but changes where the app catalog URL goes. Instead of the
 * inherited handling, the value is written to the FULL_APP_CATALOG_URL setting through the profile
 * service.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.webserviceclient.SotiServicesStorage;

public class CopeManagedDeviceDeviceConfigHandler extends AgentDeviceConfigHandler {
    private final CopeManagedDeviceProfileService profileService;

    @Inject
    public CopeManagedDeviceDeviceConfigHandler(ConnectionSettings connectionSettings, SettingsStorage settingsStorage, SocketConnectionSettings socketConnectionSettings,
                                                CommunicationManager communicationManager, MessageBus messageBus,
                                                CopeManagedDeviceProfileService profileService, SotiServicesStorage sotiServicesStorage) {
        // The super constructor takes the services storage in a different position than this
        // constructor receives it, so the arguments are reordered here.
        super(connectionSettings, settingsStorage, socketConnectionSettings, sotiServicesStorage, communicationManager, messageBus);
        this.profileService = profileService;
    }

    /**
     * The value is handed over unchanged, and the superclass implementation is not called.
     */
    @Override
    protected void setAppCatalogUrl(String value) {
        profileService.setSettingsStorageValue(AppCatalogStorage.FULL_APP_CATALOG_URL, value);
    }
}
