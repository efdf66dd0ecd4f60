/*
 * Builds a TimeSyncMonitor from the sync periods and SNTP server names currently held in storage,
 * together with a new SntpClient. The values are read on every call to get, so changed settings
 * reach only a monitor built after the change.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.schedule.TimeService;

public class TimeSyncMonitorProvider implements Provider<TimeSyncMonitor> {

    private final TimeSyncManager timeSyncManager;
    private final TimeSyncStorage timeSyncStorage;
    private final TimeService timeService;

    @Inject
    public TimeSyncMonitorProvider(final TimeSyncManager timeSyncManager, final TimeSyncStorage timeSyncStorage, final TimeService timeService) {

        this.timeSyncManager = timeSyncManager;
        this.timeSyncStorage = timeSyncStorage;
        this.timeService = timeService;
    }

    @Override
    public TimeSyncMonitor get() {
        // Each call returns a separate monitor with its own thread state and its own client.
        return new TimeSyncMonitor(
                timeSyncStorage.getSyncTimePeriod(),
                timeSyncStorage.getSyncTimeOnErrorPeriod(),
                timeSyncStorage.getPrimarySntpServer(),
                timeSyncStorage.getSecondarySntpServer(),
                timeSyncManager,
                new SntpClient(timeService) );
    }
}
