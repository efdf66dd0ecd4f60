/*
 * When the device-ready configuration message arrives, decides how to get device admin enabled for
 * an agent started by an installer. The start-with-installer flag is kept in settings storage and
 * set through setStartWithInstallerOrINI. If it is true and admin is not yet active, the listener
 * either asks over the message bus for silent enabling or posts the user notification. Silent
 * enabling needs both platform permissions and a vendor configuration that supports silent device
 * admin.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscribe(@To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
public class DeviceAdminStartupAgentListener implements MessageListener {
  private static final Logger LOGGER = LoggerFactory.getLogger(DeviceAdminStartupAgentListener.class);
  /**
   * Stored under section Info, key StartWithInstaller.
   */
  static final StorageKey START_WITH_INSTALLER = StorageKey.forSectionAndKey("Info", "StartWithInstaller");

  private final MessageBus messageBus;
  private final ApplicationSignatureDetector signatureDetector;
  private final AdminNotificationManager deviceAdminNotificationManager;
  private final DeviceAdministrationManager deviceAdministrationManager;
  private final SettingsStorage storage;
  private final AgentConfiguration agentConfiguration;


  @Inject
  public DeviceAdminStartupAgentListener(MessageBus messageBus,
                                  ApplicationSignatureDetector signatureDetector,
                                  AdminNotificationManager deviceAdminNotificationManager,
                                  DeviceAdministrationManager deviceAdministrationManager,
                                  SettingsStorage storage,
                                  AgentConfiguration agentConfiguration) {
    this.messageBus = messageBus;
    this.signatureDetector = signatureDetector;
    this.deviceAdminNotificationManager = deviceAdminNotificationManager;
    this.deviceAdministrationManager = deviceAdministrationManager;
    this.storage = storage;
    this.agentConfiguration = agentConfiguration;
  }

  public void handleInstallerDeviceAdminActivation() {
    // Example: flag true, admin inactive, platform permissions present but a vendor without silent
    // admin gives the notification; a false flag or an admin that is already active does nothing.
    if (isStartWithInstallerOrINI() && !deviceAdministrationManager.isAdminActive()) {
      if (signatureDetector.hasPlatformPermissions() && isVendorSilentAdminSupported()) {
        // this is a plus installer
        LOGGER.debug("Agent started by a plus installer");
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT"));
      } else {
        // this is an elm installer or a generic nix installer. Either way, we don't auto-enable device admin,
        // instead notify the user to enable device admin
        LOGGER.debug("Agent started by an Elm or a generic installer");
        deviceAdminNotificationManager.addNotification();
      }
    }
  }

  private boolean isStartWithInstallerOrINI() {
    LOGGER.debug("start with installer");
    // Falls back to false when storage holds no boolean for the key, so an agent with no stored
    // flag is treated as not started by an installer.
    return storage.getValue(START_WITH_INSTALLER).getBoolean().or(false);
  }

  /**
   * Persists the flag that the next device-ready message will read.
   */
  public void setStartWithInstallerOrINI(boolean startWithInstaller) {
    LOGGER.debug("set to {}", startWithInstaller);
    storage.setValue(START_WITH_INSTALLER, StorageValue.fromBoolean(startWithInstaller));
  }

  @Override
  public void receive(Message m) throws MessageListenerException {
    LOGGER.debug("Config Device Ready");
    handleInstallerDeviceAdminActivation();
  }

  private boolean isVendorSilentAdminSupported() {
    return agentConfiguration.getApiConfiguration().getVendor().isSilentDeviceAdmin();
  }
}
