/*
 * Reports the outcome of a passcode reset to the server. listenForResetPasswordStatus registers
 * this object on the RESET_PASSWORD destination, and receive turns the message's action into
 * success or failure. report then unregisters the listener and sends a clear-passcode status
 * message for this device with notify set. reportFailure sends a failure without waiting for a
 * message.
 */
package net.quaritor.mobicontrol.auth;

import javax.inject.Inject;

import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.comm.CommMessageSender;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetPasswordStatusReporter implements MessageListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResetPasswordStatusReporter.class);

    private final HardwareInfo hardwareInfo;
    private final MessageBus messageBus;
    private final CommMessageSender commMessageSender;

    @Inject
    ResetPasswordStatusReporter(
            final HardwareInfo hardwareInfo,
            final MessageBus messageBus,
            final CommMessageSender commMessageSender) {
        this.hardwareInfo = hardwareInfo;
        this.messageBus = messageBus;
        this.commMessageSender = commMessageSender;
    }

    public void listenForResetPasswordStatus() {
        // Pairs with the success or failed message that ResetPassCodeService publishes after its
        // reset task runs.
        messageBus.registerListener("net.quaritor.mobicontrol.auth.RESET_PASSWORD", this);
    }

    public void reportFailure() {
        report(false);
    }

    @Override
    public void receive(final Message message) {
        // Any action other than "success", "failed" included, is reported as a failure.
        final boolean isSuccess = message.isSameAction("success");
        report(isSuccess);
    }

    private void report(final boolean isSuccess) {
        // The listener is removed before sending, so each registration produces at most one report
        // unless listenForResetPasswordStatus is called again; reportFailure removes it too.
        messageBus.unregisterListener("net.quaritor.mobicontrol.auth.RESET_PASSWORD", this);

        final CommInstallStatusMsg errorMessage = createMessage(isSuccess);

        LOGGER.debug("Notifying reset password status to server: {}", errorMessage);
        commMessageSender.sendMessage(errorMessage);
    }

    private CommInstallStatusMsg createMessage(final boolean isStatusSuccess) {
        // The message is addressed by the Android device id from HardwareInfo.
        final CommInstallStatusMsg message = new CommInstallStatusMsg(hardwareInfo.getAndroidDeviceId());
        if (isStatusSuccess) {
            message.setClearPasscodeStatusSuccess();
        } else {
            message.setClearPasscodeStatusFailure();
        }
        // Notify is set for both success and failure.
        message.setNotify();
        return message;
    }
}
