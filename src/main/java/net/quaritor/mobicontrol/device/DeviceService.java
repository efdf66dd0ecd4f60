/*
 * Runs device power and lock actions: restart and shutdown are scheduled on the shared executor
 * after a delay in seconds, while lock runs on the calling thread. Manager failures are logged,
 * and restart and shutdown failures are also reported on the bus as a device error with a
 * localized system string.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceService.class);

    private final ScheduledExecutorService executorService;
    private final DeviceManager deviceManager;
    private final DeviceShutdownManager deviceShutdownManager;
    private final MessageBus messageBus;
    private final StringRetriever stringRetriever;
    private final DsMessageMaker dsMessageMaker;

    @Inject
    public DeviceService(
            final ScheduledExecutorService executorService,
            final DeviceManager deviceManager,
            final DeviceShutdownManager deviceShutdownManager,
            final MessageBus messageBus,
            final StringRetriever stringRetriever,
            final DsMessageMaker dsMessageMaker) {

        this.executorService = executorService;
        this.deviceManager = deviceManager;
        this.deviceShutdownManager = deviceShutdownManager;
        this.messageBus = messageBus;
        this.stringRetriever = stringRetriever;
        this.dsMessageMaker = dsMessageMaker;
    }

    /**
     * Returns at once; restart runs on an executor thread after delaySecs, and the returned future
     * is not kept, so the caller does not see whether the reboot succeeded.
     */
    public void restartAsync(final String reason, final int delaySecs) {
        executorService.schedule(() -> restart(reason), delaySecs, TimeUnit.SECONDS);
    }

    public boolean isRestartSupported() {
        return deviceManager.isRebootSupported();
    }

    private boolean restart(final String reason) {
        try {
            // Disconnect goes out before the reboot; if reboot then throws, the disconnect has
            // already been sent and is not undone.
            messageBus.sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());

            deviceManager.reboot(reason);
            return true;
        } catch (final DeviceManagerException e) {
            LOGGER.error("Failed to reboot device", e);

            // Reports the failure with the localized text, a device-error event and error log
            // level.
            messageBus.sendMessageSilently(dsMessageMaker.make(
                    stringRetriever.getSystemString(SystemString.ERROR_REBOOTING_DEVICE), McEvent.DEVICE_ERROR, LogLevel.ERROR));

            return false;
        }
    }

    /**
     * Same scheduling as restartAsync, but with no disconnect step before the shutdown.
     */
    public void shutdown(final int delaySecs) {
        executorService.schedule(() -> {
            try {
                deviceShutdownManager.shutdown();
            } catch (final DeviceShutdownManagerException e) {
                LOGGER.error("Failed to shutdown device", e);

                messageBus.sendMessageSilently(dsMessageMaker.make(
                        stringRetriever.getSystemString(SystemString.ERROR_SHUTDOWN_DEVICE), McEvent.DEVICE_ERROR, LogLevel.ERROR));
            }
        }, delaySecs, TimeUnit.SECONDS);
    }

    /**
     * Runs on the caller's thread; false means lockScreen threw DeviceManagerException, which is
     * logged.
     */
    public boolean lock() {
        try {
            deviceManager.lockScreen();

            return true;
        } catch (final DeviceManagerException e) {
            LOGGER.error("Failed to lock device", e);

            return false;
        }
    }
}
