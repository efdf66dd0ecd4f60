/*
 * Applies the time sync setting chosen by the stored server type, and reacts to agent wipe and
 * device-config-ready messages. Every entry point submits its work to the ExecutionPipeline, and
 * each path stops any running SNTP monitor before starting another. With the device server type,
 * the zone and clock are set once from stored values and storage is then cleared. With the SNTP
 * type, the zone is set and a monitor thread keeps the clock in step. An unknown type changes
 * nothing beyond stopping the monitor.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The TimeSyncProcessor manages timesync, timezone and update settings at predefined scheduler interval.
 */
@Subscriber
public class TimeSyncProcessor implements FeatureProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(TimeSyncProcessor.class);
    /**
     * Monitor started for the SNTP server type; it is null when none is running and is only
     * touched from pipeline tasks.
     */
    private TimeSyncMonitor listener;

    private final TimeSyncHelper timeSyncHelper;
    private final TimeSyncMonitorProvider timeSyncMonitorProvider;
    private final ExecutionPipeline executionPipeline;

    @Inject
    public TimeSyncProcessor(final TimeSyncHelper timeSyncHelper,
                             final TimeSyncMonitorProvider timeSyncMonitorProvider,
                             final ExecutionPipeline executionPipeline) {
        this.timeSyncHelper = timeSyncHelper;
        this.timeSyncMonitorProvider = timeSyncMonitorProvider;
        this.executionPipeline = executionPipeline;
    }

    @Override
    public void apply() {
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doApply();
            }
        });
    }

    @Override
    public void rollback() throws FeatureProcessorException {
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // The running monitor is told to stop before sync is disabled and storage is
                // cleared.
                stopTimeSyncMonitorIfExists();
                timeSyncHelper.enableTimeSyncState(false);
                timeSyncHelper.clearTimeSyncStorage();
            }
        });
    }

    @Subscribe(@To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void reapplyFromDeviceConfig(final Message message) {
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // Settings from the message are stored before doApply reads the server type, so
                // the new configuration decides what is applied.
                timeSyncHelper.updateStorageFromMessage(message);
                doApply();
            }
        });
    }

    private void doApply() throws FeatureProcessorException {
        LOGGER.info("Applying TimeSync");
        stopTimeSyncMonitorIfExists();
        final ServerType type = timeSyncHelper.getServerType();
        LOGGER.debug("ServerType={}", type);
        boolean isEnabled = false;

        // Sync state is switched on only for a known server type; UNKNOWN leaves the state as it
        // was.
        if (type != ServerType.UNKNOWN) {
            timeSyncHelper.enableTimeSyncState(true);
            isEnabled = true;
        }

        try {
            switch (type) {
                case SYNC_USING_DS:
                    timeSyncHelper.updateTimeZoneFromDSIfNeeded();
                    timeSyncHelper.updateTimeFromDS();
                    // Storage is cleared once the device-server values have been applied.
                    timeSyncHelper.clearTimeSyncStorage();
                    break;
                case SYNC_USING_SNTP_SERVERS:
                    timeSyncHelper.updateTimeZoneFromDSIfNeeded();
                    startSntpMonitor();
                    break;
                case UNKNOWN:
                default:
            }
        } catch (Exception e) {
            if (isEnabled) {
                timeSyncHelper.enableTimeSyncState(false);
            }
            throw new FeatureProcessorException("timesync", e);
        }
    }

    private void startSntpMonitor() {
        // A fresh monitor for each apply picks up the currently stored periods and servers.
        listener = timeSyncMonitorProvider.get();
        listener.onSchedule();
    }

    private void stopTimeSyncMonitorIfExists() {
        if (listener != null) {
            listener.stop();
            listener = null;
        }
    }
}
