package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.InjectorUtils;

/**
 * The housekeeping before the agent's process exits: the application's shutdown sequence (the lifecycle shutdown
 * messages, on which the database closes).
 */
public class ApplicationDeviceCleanupManager implements DeviceCleanupManager {
    @Override
    public void startDeviceCleanUp() {
        InjectorUtils.getState().onTerminate();
    }
}
