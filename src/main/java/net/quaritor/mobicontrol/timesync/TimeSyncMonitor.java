/*
 * Runs a background thread that repeatedly queries SNTP servers and moves the device clock when
 * the measured shift is large enough. A scheduler calls onSchedule, which replaces any running
 * thread with a fresh one, and stop interrupts that thread. Each loop tries the primary server and
 * falls back to the secondary only when the primary gives no valid answer. It then sleeps for the
 * normal period or the error period depending on the outcome.
 */
package net.quaritor.mobicontrol.timesync;

import java.util.concurrent.TimeoutException;

import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors the system and updates the system time when a threshold is exceeded. Threshold is set to 1 sec.
 */
class TimeSyncMonitor implements ScheduleListener, Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeSyncMonitor.class);

    private static final long MILLIS_IN_5MINUTES = 300000L;
    /**
     * Shifts smaller than this, in whatever unit getLocalTimeShift reports, leave the clock alone.
     */
    private static final double MINIMUM_TIME_SHIFT = 1.0;

    private Thread thread;

    private final long syncPeriod;
    private final long syncPeriodOnError;
    private final String primServer;
    private final String secondServer;
    private final TimeSyncManager timeSyncManager;
    private final SntpClient sntpClient;
    /**
     * Records whether a thread has been started and not yet stopped, so stop never interrupts a
     * null thread.
     */
    private boolean isThreadAvailable;

    TimeSyncMonitor(final long syncPeriod, final long syncPeriodOnError, final String primServer, final String secondServer,
                    final TimeSyncManager timeSyncManager, final SntpClient sntpClient) {
        this.syncPeriod = syncPeriod;
        this.syncPeriodOnError = syncPeriodOnError;
        this.primServer = primServer;
        this.secondServer = secondServer;
        this.timeSyncManager = timeSyncManager;
        this.sntpClient = sntpClient;
    }

    @Override
    public void onSchedule() {
        // Stopping first keeps at most one sync thread per monitor when the schedule fires again.
        stop();

        thread = new Thread(this);
        isThreadAvailable = true;
        thread.setName("timesync" + thread.toString());
        thread.start();
    }

    @Override
    public void onRemove() {
    }

    public void stop() {
        if (isThreadAvailable) {
            //noinspection ConstantConditions
            thread.interrupt();
            isThreadAvailable = false;
        }
    }

    @SuppressWarnings("PMD.AvoidPrintStackTrace")
    @Override
    public void run() {
        // Interruption ends the loop either here or through an InterruptedException from sleep. A
        // TimeoutException from a sync also ends the thread for good rather than retrying.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                LOGGER.debug("started");
                if (syncOnce()) {
                    Thread.sleep(syncPeriod);
                } else {
                    Thread.sleep(syncPeriodOnError);
                }
            } catch (InterruptedException | TimeoutException e) {
                LOGGER.debug("stopped");
                break;
            }
        }
    }

    private boolean doSyncToServer(final String host) throws TimeoutException {
        if (StringUtils.isEmpty(host)) {
            LOGGER.warn("Timesync error. Sntp server should not be null");
            return false;
        }

        boolean isSyncPerformed = false;

        // Each query waits up to 300000 ms.
        NtpMessage msg = sntpClient.syncTime(host, MILLIS_IN_5MINUTES);
        if (msg != null && msg.isValid()) {
            isSyncPerformed = true;
        }

        // A valid reply counts as a successful sync even when the shift is too small to change the
        // clock, so the next sleep uses the normal period.
        if (isSyncPerformed && Math.abs(msg.getLocalTimeShift()) >= MINIMUM_TIME_SHIFT) {
            timeSyncManager.updateTime(sntpClient.getCorrectedTime(msg));
        }

        return isSyncPerformed;
    }

    private boolean syncOnce() throws TimeoutException {
        final boolean isSyncPerformed = doSyncToServer(primServer);
        if (!isSyncPerformed) {
            // The secondary is consulted only after a primary failure; an empty primary host also
            // counts as a failure.
            return doSyncToServer(secondServer);
        } else {
            return isSyncPerformed;
        }
    }
}
