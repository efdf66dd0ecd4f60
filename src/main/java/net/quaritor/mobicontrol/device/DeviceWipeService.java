/*
 * Wraps DeviceWipeManager: the support check passes straight through, while factoryDataReset is
 * scheduled on the executor to run after a delay in seconds.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides API's to perform wiping devices of their data.
 */
public class DeviceWipeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceWipeService.class);

    private final ScheduledExecutorService executorService;
    private final DeviceWipeManager deviceWipeManager;

    @Inject
    public DeviceWipeService(final ScheduledExecutorService executorService, final DeviceWipeManager deviceWipeManager) {
        this.executorService = executorService;
        this.deviceWipeManager = deviceWipeManager;
    }

    public boolean isFactoryDataResetSupported() {
        return deviceWipeManager.isFactoryDataResetSupported();
    }

    /**
     * Returns before the reset runs; a DeviceWipeException thrown later on the executor thread is
     * only logged, so the caller gets no failure signal.
     */
    public void factoryDataReset(final boolean wipeInternal, final boolean wipeExternal, int delaySeconds) {
        executorService.schedule(() -> {
            try {
                deviceWipeManager.factoryDataReset(wipeInternal, wipeExternal);
            } catch (final DeviceWipeException e) {
                LOGGER.error("Failed to factory reset device", e);
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }
}
