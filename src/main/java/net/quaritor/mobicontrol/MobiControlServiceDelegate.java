/*
 * Runs the agent service's server connection and reacts to service commands. onCreate receives the
 * owning service and an executor, fills the injected fields, registers this object as a
 * communication listener, tries to connect and starts the root file watch; onDestroy undoes those
 * steps on the executor. processServiceCommand sends each ServiceCommand to a connect, disconnect,
 * device-info, configuration-check or unenroll path, and several of these share
 * checkAndStartConnection and killConnectionAndSchedule. A connection opens only when the user is
 * primary, connection settings exist, the configuration is received or can be received silently,
 * and the schedule allows it. The network must also be available and allowed, unless connecting is
 * forced; results go out as named messages on the message bus.
 */
package net.quaritor.mobicontrol;

import com.google.inject.Inject;

import java.util.concurrent.Executor;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.CommunicationManagerListener;
import net.quaritor.comm.connectionschedule.ConnectionScheduleManager;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.device.security.RootFileObserver;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.multiuser.McMultiUserManager;
import net.quaritor.mobicontrol.network.NetworkFilterManager;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.wipe.PostDeviceWipeHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobiControlServiceDelegate implements CommunicationManagerListener {
  private static final Logger LOGGER = LoggerFactory.getLogger(MobiControlServiceDelegate.class);
  private static final String LOGGER_PACKAGE_NAME_FORMATTER_START = "- begin";
  private static final String LOGGER_PACKAGE_NAME_FORMATTER_END = "- end";

  @Inject
  private AgentManager agentManager;

  @Inject
  private RootFileObserver rootFileObserver;

  @Inject
  private CommunicationManager communicationManager;

  @Inject
  private ConnectionScheduleManager connectionManager;

  @Inject
  private MessageBus messageBus;

  @Inject
  private DsMessageMaker dsMessageMaker;

  @Inject
  private PostDeviceWipeHelper postDeviceWipeHelper;

  @Inject
  private NetworkFilterManager networkFilterManager;

  @Inject
  private NetworkInfo defaultNetworkInfo;

  @Inject
  private StringRetriever stringRetriever;

  @Inject
  private McMultiUserManager multiUserManager;

  @Inject
  private EventJournal journal;

  @Inject
  private SocketConnectionSettings socketConnectionSettings;

  private Executor executor;

  private MobiControlService mobiControlService;

  public void onCreate(final MobiControlService mobiControlService, final Executor executor) {
    this.mobiControlService = mobiControlService;
    this.executor = executor;
    InjectorUtils.getInjector().injectMembers(this);

    LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);

    communicationManager.addListener(this);
    checkConnectionSettingsAndConnectIfPossible();
    rootFileObserver.startWatching();

    LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
  }

  /**
   * Returns at once; the executor later disconnects, unregisters this listener and stops the root
   * file watch, in that order.
   */
  public void onDestroy() {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        communicationManager.disconnect();
        communicationManager.removeListener(MobiControlServiceDelegate.this);
        rootFileObserver.stopWatching();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);

      }
    });
  }

  @Override
  public void onDeviceConfigMessageReceived() {
  }

  /**
   * The && chain short-circuits left to right, so settings are validated, which may load them from
   * external storage, only for the primary user, and the schedule is asked only when settings and
   * configuration are present. Connecting is never forced here, so the network filter applies. Of
   * the failing cases only the non-primary user is logged and journaled; the others return
   * silently.
   */
  private void checkConnectionSettingsAndConnectIfPossible() {
    if (multiUserManager.isPrimaryUser() && validateConnectionSettings() && isConfigReceived() &&
            connectionManager.isReadyToConnect()) {
      checkAndStartConnection(false);
    } else {
      if (!multiUserManager.isPrimaryUser()) {
        LOGGER.error("- {}", stringRetriever.getSystemString(SystemString.ERROR_NOT_MAIN_USER));
        journal.errorEvent(stringRetriever.getSystemString(SystemString.ERROR_NOT_MAIN_USER));
      }
    }
  }

  /**
   * Either a received configuration or a COPE state that is ready to take one silently counts as
   * received.
   */
  private boolean isConfigReceived() {
    return agentManager.isConfigReceived() || agentManager.isCopeReadyToReceiveConfigSilently();
  }

  /**
   * Synchronized on this instance, the same lock as validateConnectionSettings and
   * checkAndStartConnection, so commands run one at a time. data may be null; only CONNECT_SILENT
   * and UNENROLL_AGENT read it, and both treat null as if their flag were absent.
   */
  synchronized void processServiceCommand(ServiceCommand cmd, MessageData data) {
    LOGGER.debug("Begin - {}", cmd);
    switch (cmd) {
      case CHECK_SETTINGS_AND_CONNECT:
        checkConnectionSettingsAndConnectIfPossible();
        break;
      case DISCONNECT_AND_ATTEMPT_RECONNECT:
        // Disconnecting first means the following check starts from a closed connection.
        communicationManager.disconnect();
        checkConnectionSettingsAndConnectIfPossible();
        break;
      case CONNECT_SILENT:
        // force is false when data is null or lacks the key; true skips only the network filter,
        // not the network availability check.
        checkAndStartConnection(data != null && data.getBoolean("force", false));
        break;
      case DISCONNECT_SILENT:
        killConnectionAndSchedule();
        break;
      case DISCONNECT:
        communicationManager.disconnect();
        break;
      case SEND_DEVICEINFO:
        pushDeviceInfo();
        break;
      case SETTINGS_REQUIRED:
        releaseConnectionAndSetWelcomeScreen();
        break;
      case LOAD_CONFIG:
        updateConfiguration();
        break;
      case UNENROLL_AGENT:
        unenrollAgent(data);
        break;
      case SEND_DEVICE_INFO_AND_UNENROLL:
        sendDeviceInfoAndUnenroll();
        break;
      default:
        LOGGER.error("Unsupported service command: {}", cmd);
        break;
    }
  }

  /**
   * The admin message is sent unless data holds suppress-unenroll-admin-msg set to true; null data
   * means notify.
   */
  private void unenrollAgent(MessageData data) {
    boolean notifyAgentUnenroll = true;
    if (data != null && data.getBoolean("suppress-unenroll-admin-msg", false)) {
      notifyAgentUnenroll = false;
    }

    disconnectAndWipe(notifyAgentUnenroll);
  }

  /**
   * If no connection configuration exists, one load from external storage is tried and the check
   * repeated, so the result is true when that load supplied settings.
   */
  private synchronized boolean validateConnectionSettings() {
    LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
    if (!agentManager.hasConnectionConfiguration()) {
      LOGGER.debug("Agent is not configured - loading external settings");
      agentManager.loadConfigurationFromExternalStorage();
    }

    boolean isConfigured = agentManager.hasConnectionConfiguration();
    LOGGER.debug("End - configured? {}", isConfigured);

    return isConfigured;
  }

  private void pushDeviceInfo() {
    messageBus.sendMessageAsync(Message.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
  }


  /**
   * Auto-reconnect is turned off and the optional admin message is sent before the disconnect; the
   * wipe message then goes out with continueOnFailure before the post-wipe helper runs.
   */
  private void disconnectAndWipe(boolean isUnenrolling) {
    LOGGER.info("Begin {notifyAgentUnenroll={}}", isUnenrolling);
    socketConnectionSettings.setDisableAutoReconnect(true);
    if (isUnenrolling) {
      messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.migration.SEND_DEVICE_ADMIN_MESSAGE"));
    }
    communicationManager.disconnect();
    messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.agentWipe"), Senders.continueOnFailure());
    postDeviceWipeHelper.doPostAgentWipe();
    LOGGER.info("- end");
  }

  /**
   * Runs on the executor: device info is requested before disconnectAndWipe(true) disconnects,
   * then the connection is released and the settings-required screen is set up.
   */
  private void sendDeviceInfoAndUnenroll() {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
        disconnectAndWipe(true);
        releaseConnectionAndSetWelcomeScreen();

      }
    });
  }

  private void releaseConnectionAndSetWelcomeScreen() {
    killConnectionAndSchedule();
    postDeviceWipeHelper.doPostSettingsRequired();
  }

  /**
   * unready records a disallowed network. Example: an allowed network with a schedule not ready to
   * disconnect sends nothing; a disallowed network sends the warning, the blacklisted notice and
   * DISCONNECT, whatever the schedule says.
   */
  private void updateConfiguration() {
    boolean unready = true;
    if (!networkFilterManager.isCurrentNetworkAllowed()) {
      LOGGER.warn("Currently on blacklisted network, disconnecting");
      messageBus.sendMessageSilently(dsMessageMaker.make(stringRetriever.getSystemString(SystemString.BLACKLISTED_CONNECTION),
              McEvent.CUSTOM_MESSAGE, LogLevel.WARN));
      messageBus.sendMessageSilently("net.quaritor.mobicontrol.SERVICE_BLACKLISTED_NETWORK_CONNECTION");
    } else {
      unready = false;
    }

    if (connectionManager.isReadyToDisconnect() || unready) {
      messageBus.sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
    }
  }

  /**
   * Disconnects and clears messages queued on the owning service; used by DISCONNECT_SILENT and,
   * through releaseConnectionAndSetWelcomeScreen, by SETTINGS_REQUIRED and the
   * send-info-and-unenroll path.
   */
  private void killConnectionAndSchedule() {
    communicationManager.disconnect();
    mobiControlService.removeMessages();
  }

  /**
   * Three outcomes: with no network, SERVICE_NO_NETWORK_CONNECTION is sent; with a network that is
   * disallowed and not bypassed, SERVICE_BLACKLISTED_NETWORK_CONNECTION is sent; otherwise earlier
   * scheduled messages on the service are removed and connect is called.
   */
  private synchronized void checkAndStartConnection(boolean bypassNetCompliance) {
    if (defaultNetworkInfo.isNetworkAvailable()) {
      if (bypassNetCompliance || networkFilterManager.isCurrentNetworkAllowed()) {
        // Make sure to remove any prior scheduled messages
        mobiControlService.removeMessages();

        LOGGER.debug("Starting connection");
        communicationManager.connect();

      } else {
        LOGGER.warn("On blacklisted network, not connecting");
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.SERVICE_BLACKLISTED_NETWORK_CONNECTION");
      }
    } else {
      LOGGER.warn("No network connectivity");
      messageBus.sendMessageSilently("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION");
    }
  }
}
