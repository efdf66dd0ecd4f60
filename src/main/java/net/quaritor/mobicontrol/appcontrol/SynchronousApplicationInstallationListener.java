package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.util.TimeOutFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronousApplicationInstallationListener implements ApplicationInstallationListener {
    /**
     * The wait is limited to 15 minutes and uses a timeout that ignores device sleep.
     */
    private static final int FIFTEEN_MINUTES = 15;
    private final String packageName;
    private static final Logger LOGGER = LoggerFactory.getLogger(SynchronousApplicationInstallationListener.class);
    private final TimeOutFactory.TimeOut timeOut;
    private final PackageNotificationSender packageNotificationSender;
    private final PendingActionListener pendingActionListener;

    /**
     * Stays false unless handleResult runs, so a timeout or interrupt reads as not installed.
     */
    private boolean isInstalled;

    protected SynchronousApplicationInstallationListener(final TimeOutFactory timeOutFactory,
                                                         final String packageName,
                                                         final PackageNotificationSender packageNotificationSender,
                                                         final PendingActionListener pendingActionListener) {
        this.timeOut = timeOutFactory.getTimeOutWithMinutesIgnoringSleep(FIFTEEN_MINUTES);
        this.packageName = packageName;
        this.packageNotificationSender = packageNotificationSender;
        this.pendingActionListener = pendingActionListener;
    }

    @Override
    public void onApplicationInstallationFinished(final boolean b) {
        handleResult(b);
    }

    @Override
    public void onPendingAction() {
        // The listener is optional; when it is null, the pending-action event is dropped.
        if(pendingActionListener != null) {
            pendingActionListener.onPendingAction();
        }
    }

    /**
     * Checks the result of the installation, sends the package notification and wakes up the waiting thread.
     *
     * @param b true if the operation is successful otherwise false
     */
    protected void handleResult(final boolean b) {
        LOGGER.info("handling result: {}", b);
        if (b) {
            packageNotificationSender.sendPackageNotification("net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm", packageName);
        } else {
            LOGGER.debug("Failed installation for package {}.", packageName);
            packageNotificationSender.sendPackageNotification("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED", packageName);

        }
        // The result is stored before wakeUp so the woken thread reads the final value.
        this.isInstalled = b;

        timeOut.wakeUp();
    }

    /**
     * Waits for the installation to complete and returns true only if the application is installed otherwise false.
     * This method blocks the caller thread until:
     *
     * 1. Installation is complete.
     * 2. Installation does not finish within a specific timeout, which is 15 mins.
     * 3. Thread Interruption happens
     *
     * @return if package is installed.
     */
    public boolean isPackageInstalled() {
        // Blocks until handleResult wakes the timeout or 15 minutes elapse.
        try {
            LOGGER.debug("Waiting for installation response with {} minutes timeout", FIFTEEN_MINUTES);
            timeOut.sleepForTimeout();
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted while waiting for installation callback", e);
            // Restores the interrupt flag so callers up the stack still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        }

        LOGGER.debug("isInstalled = {}", isInstalled);
        return isInstalled;
    }
}
