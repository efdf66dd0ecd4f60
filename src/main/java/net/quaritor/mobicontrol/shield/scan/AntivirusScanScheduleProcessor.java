/*
 * Scheduling, licence handling and messaging are inherited, and every constructor dependency is
 * passed on to the base class. This class contributes only handleScheduleInternal, the step run
 * when a scheduled scan is due. It also keeps its own typed reference to the ScanStorage it hands
 * to the base, so it can record start times.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseShieldScheduleProcessor;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.strings.StringRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The antivirus scan schedule. Each run asks for the antivirus licence first; with it the scan would start, but
 * the scanning engine is not part of this build, so a licensed run only notes its start time.
 */
@Singleton
@Subscriber
public class AntivirusScanScheduleProcessor extends BaseShieldScheduleProcessor<ScanStorage> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AntivirusScanScheduleProcessor.class);

    /**
     * The same instance passed to super, kept here for the start-time setter.
     */
    private final ScanStorage scanStorage;

    @Inject
    public AntivirusScanScheduleProcessor(final Scheduler scheduler,
                                          final ScanStorage scanStorage,
                                          final AntivirusLicenseStorage antivirusLicenseStorage,
                                          final MessageBus messageBus,
                                          final AdminContext adminContext,
                                          final DsMessageMaker dsMessageMaker,
                                          final StringRetriever stringRetriever,
                                          final ExecutionPipeline executionPipeline) {
        super(scheduler, scanStorage, antivirusLicenseStorage, messageBus, adminContext, dsMessageMaker, stringRetriever,
                executionPipeline);
        this.scanStorage = scanStorage;
    }

    @Override
    protected void handleScheduleInternal() {
        // Wall-clock milliseconds, written first, so the stored time shows that a scheduled run
        // happened even though no scan follows.
        scanStorage.setLastScanStartTime(System.currentTimeMillis());
        LOGGER.warn("no antivirus engine in this build; scan not started");
    }
}
