/*
 * Tells the server which packages had their data cleared and which failed. It builds one
 * install-status message tagged with the device's Android ID. Every cleared package is added
 * first, then every failed one. The message is marked once and passed to the message sender.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.Collection;

import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.comm.CommMessageSender;
import net.quaritor.mobicontrol.hardware.HardwareInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WipeApplicationStatusReporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(WipeApplicationStatusReporter.class);

    private final HardwareInfo hardwareInfo;
    private final CommMessageSender commMessageSender;

    @Inject
    WipeApplicationStatusReporter(final HardwareInfo hardwareInfo, final CommMessageSender commMessageSender) {
        this.hardwareInfo = hardwareInfo;
        this.commMessageSender = commMessageSender;
    }

    /**
     * Both collections must be non-null because they are iterated directly. If both are empty, a
     * message with no entries is still built and sent.
     */
    public void reportWipeApplicationStatus(final Collection<String> clearedPackages, final Collection<String> failedPackages) {
        CommInstallStatusMsg message = createMessage(clearedPackages, failedPackages);
        LOGGER.debug("Notifying application wipe status to server: {}", message);
        commMessageSender.sendMessage(message);
    }

    private CommInstallStatusMsg createMessage(Collection<String> clearedPackages, Collection<String> failedPackages) {
        CommInstallStatusMsg message = new CommInstallStatusMsg(hardwareInfo.getAndroidDeviceId());

        // All cleared packages are added before any failed ones, and each collection keeps its own
        // iteration order.
        for (String clearedApp : clearedPackages) {
            message.addSuccessfullyClearedApp(clearedApp);
        }
        for (String failedApp : failedPackages) {
            message.addFailedToClearApp(failedApp);
        }
        // These two markers are set exactly once, after both loops have finished, so they apply to
        // the complete list of entries.
        message.setLastEntryForClearedApps();
        message.setNotify();

        return message;
    }
}
