package net.quaritor.mobicontrol.lockdown.android;

import net.quaritor.mobicontrol.lockdown.SplashScreenLockdownManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The agent has no splash screen to cover the device while a lockdown is set up, so the steps are only logged.
 */
public class LoggingSplashScreenLockdownManager implements SplashScreenLockdownManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingSplashScreenLockdownManager.class);

    @Override
    public void lockScreen() {
        LOGGER.debug("lockdown set-up begins");
    }

    @Override
    public void unlockScreen() {
        LOGGER.debug("lockdown set-up ends");
    }
}
