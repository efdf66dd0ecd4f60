package net.quaritor.mobicontrol.appcatalog;

/**
 * Schedules the report of failed app installations to the server, and withdraws it once no failure is left.
 */
public interface FailedInstallationStatusWorkerScheduler {
    void notifyFailedInstallationStatusToServer();

    void cancelScheduledFailedInstallationStatusReport();
}
