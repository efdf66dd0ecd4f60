/*
 * Sends package installation status to the server and keeps a local record of each report so
 * unsent ones can be sent again. reportPackagesStatus builds a report, publishes
 * PACKAGE_STATUS_UPDATED on the message bus, notifies the installation status notifier, sends the
 * report and stores it with the send result. It does nothing unless a connection configuration
 * exists. As a message listener, it clears stored reports after an agent wipe; on connection, or
 * on a server reply with error 0, it posts a send of pending reports to the handler.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.quaritor.android.IHandler;
import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.comm.CommMessageSender;
import net.quaritor.comm.ServerCode;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.installconfig.InstallationStatus;
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier;
import net.quaritor.mobicontrol.installconfig.InstallationType;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.DateTimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscribe({
        @To("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED"),
        @To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"),
        @To("net.quaritor.mobicontrol.lifecycle.post_startup"),
        @To("net.sotimobicontrol.POST_AGENT_WIPE")})
public class PackageStatusReporter implements MessageListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageStatusReporter.class);

    private final HardwareInfo hardwareInfo;
    private final CommMessageSender commMessageSender;
    private final PackageStatusReportStorage reportStorage;
    private final AgentManager agentManager;
    private final InstallationStatusNotifier installationStatusNotifier;
    private final IHandler handler;
    private final MessageBus messageBus;

    @Inject
    public PackageStatusReporter(final HardwareInfo hardwareInfo,
                                 final CommMessageSender commMessageSender,
                                 final PackageStatusReportStorage reportStorage,
                                 final AgentManager agentManager,
                                 final InstallationStatusNotifier installationStatusNotifier,
                                 final IHandler handler,
                                 final MessageBus messageBus) {
        this.hardwareInfo = hardwareInfo;
        this.commMessageSender = commMessageSender;
        this.reportStorage = reportStorage;
        this.agentManager = agentManager;
        this.installationStatusNotifier = installationStatusNotifier;
        this.handler = handler;
        this.messageBus = messageBus;
    }

    public synchronized void reportPackagesStatus(final PackageDescriptor packageDescriptor) {
        // Without a connection configuration nothing is stored, so such status changes are never
        // sent later either.
        if (agentManager.hasConnectionConfiguration()) {
            LOGGER.debug("Installed {}, updating DB", packageDescriptor);
            final PackageStatusReport report = new PackageStatusReport(packageDescriptor.getPackageId(),
                    packageDescriptor.getContainer().isDevice() ? "" : packageDescriptor.getContainer().getId(),
                    DateTimeUtils.convertJavaTimeToWindowsTime(System.currentTimeMillis()),
                    packageDescriptor.getAction().getCommand(),
                    packageDescriptor.getInstallationStatus().getProtocolErrorCode(),
                    packageDescriptor.getName(),
                    packageDescriptor.getInstallDate() > 0,
                    packageDescriptor.getExtraData());

            MessageData messageData = new MessageData();
            messageData.put("descriptor", packageDescriptor);
            // Published asynchronously before the server send, so bus listeners see the update
            // whether or not sending succeeds.
            messageBus.sendMessageAsync(new Message("net.quaritor.mobicontrol.PACKAGE_STATUS_UPDATED", "", messageData));

            notifyInstallationStatusChanged(packageDescriptor);

            // The send result becomes the stored reported flag; a failed send leaves the row
            // unreported for sendPendingStatusMessages.
            boolean success = sendStatusMessage(report);
            reportStorage.store(report, success);
        } else {
            LOGGER.debug("Skip reporting package status due to not being enrolled");
        }
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        LOGGER.debug("{}", message);

        // The agent-wipe message deletes every stored report; CONNECTION_STATE_CHANGED counts only
        // with the action "connected"; any other destination except ERROR_MESSAGE_RECEIVED,
        // post_startup included, is ignored.
        if (message.isSameDestination("net.sotimobicontrol.POST_AGENT_WIPE")) {
            reportStorage.clearAll();
        } else if (message.isSameDestinationAndAction("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "connected")) {
            scheduleSendPendingStatusMessages();
        } else if (!message.isSameDestination("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")) {
            // do nothing
        } else {
            // Error 0 clears every row marked reported and then posts a send of what remains; any
            // other code leaves storage unchanged.
            ServerCode serverResponse = ServerCode.fromMessageData(message.getExtraData());
            if (serverResponse.getError() == 0) {
                reportStorage.clearReported();
                scheduleSendPendingStatusMessages();
            }
        }
    }

    private void scheduleSendPendingStatusMessages() {
        // Posted to the handler, so the send runs there instead of inside receive.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PackageStatusReporter.this.sendPendingStatusMessages();
            }
        });
    }

    // Example: with row A reported and row B unreported, A is sent again and B waits; after a
    // reply with error 0 clears A, B is sent and stored again with the result.
    private synchronized void sendPendingStatusMessages() {
        LOGGER.debug("enter");

        boolean sentSuccess;
        List<PackageStatusReport> packages = reportStorage.getReported();
        if (packages.isEmpty()) {
            packages = reportStorage.getUnreported();

            if (!packages.isEmpty()) {
                sentSuccess = sendStatusMessage(packages);
                for (PackageStatusReport pkg : packages) {
                    reportStorage.store(pkg, sentSuccess);
                }
            }
        } else {
            // Storage is left unchanged here, so these rows stay reported until clearReported
            // removes them.
            sentSuccess = sendStatusMessage(packages);
        }

        LOGGER.debug("exit");
    }

    private boolean sendStatusMessage(final PackageStatusReport report) {
        return sendStatusMessage(Collections.singletonList(report));
    }

    // All reports go in one message tagged with the device id; setNotify is set before sending,
    // and the result is the sender's return value.
    private boolean sendStatusMessage(Collection<PackageStatusReport> pkgList) {
        CommInstallStatusMsg msg = new CommInstallStatusMsg(hardwareInfo.getAndroidDeviceId());
        for (PackageStatusReport pkg : pkgList) {
            msg.addPackage(pkg);
        }
        LOGGER.debug("Notifying package status to server \n\t Status report: {}", msg);
        msg.setNotify();
        return commMessageSender.sendMessage(msg);
    }

    // Only OK, OK_NEEDS_RESTART, DEFFERED and PENDING_INSTALL have their own mapping; every other
    // status, UNKNOWN included, becomes FAILURE.
    private InstallationStatus mappedInstallationStatus(final PackageInstallationStatus packageInstallationStatus) {
        if (packageInstallationStatus == PackageInstallationStatus.OK) {
            return InstallationStatus.SUCCESS;
        }
        if (packageInstallationStatus == PackageInstallationStatus.OK_NEEDS_RESTART) {
            return InstallationStatus.SUCCESS_WAIT_UNTIL_RESTART;
        }
        if (packageInstallationStatus == PackageInstallationStatus.DEFFERED) {
            return InstallationStatus.DEFERRED;
        }
        if (packageInstallationStatus == PackageInstallationStatus.PENDING_INSTALL) {
            return InstallationStatus.UNDEFINED;
        }

        return InstallationStatus.FAILURE;
    }

    private boolean isAllowedPackageAction(final PackageAction packageAction) {
        return packageAction == PackageAction.PENDING_INSTALL || packageAction == PackageAction.DOWNLOADED;
    }

    private void notifyInstallationStatusChanged(final PackageDescriptor packageDescriptor) {
        InstallationStatus status = mappedInstallationStatus(packageDescriptor.getInstallationStatus());

        // The notifier is called only for PENDING_INSTALL or DOWNLOADED actions and never when the
        // status maps to UNDEFINED, so a PENDING_INSTALL status is never forwarded.
        if (isAllowedPackageAction(packageDescriptor.getAction()) && (status != InstallationStatus.UNDEFINED)) {
            installationStatusNotifier.send(InstallationType.PACKAGE, packageDescriptor.getName(), status);
        }
    }
}
