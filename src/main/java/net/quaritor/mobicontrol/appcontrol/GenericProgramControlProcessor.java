package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseNotifiableReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.KeyValuePayloadIdSource;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.processor.SelfPurgingTaskHelper;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic processor for application run control.
 */
public class GenericProgramControlProcessor extends BaseNotifiableReportingFeatureProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericProgramControlProcessor.class);

    private final ApplicationControlManager applicationControlManager;
    private final ApplicationControlSettingsStorage arcStorage;
    private final PendingActionManager pendingActionManager;
    private final StringRetriever stringRetriever;
    private final SelfPurgingTaskHelper selfPurgingTaskHelper;

    /**
     * create new instance of the generic application control processor.
     *
     * @param applicationControlManager
     *      instance of generic application control manager
     * @param arcStorage
     *      storage to store app control settings
     * @param adminContext
     *      the admin context
     * @param pendingActionManager
     *      manager to take care of the pending actions
     * @param pipeline
     *      execution pipeline.
     * @param reportingFeatureTaskExecutor
     *      reporting feature implementation of the task executor.
     * @param stringRetriever
     *      gets strings
     * @param selfPurgingTaskHelper
     *      submits tasks and sends pending installation status.
     */
    @Inject
    public GenericProgramControlProcessor(final ApplicationControlManager applicationControlManager,
                                          final ApplicationControlSettingsStorage arcStorage,
                                          final AdminContext adminContext,
                                          final PendingActionManager pendingActionManager,
                                          final ExecutionPipeline pipeline,
                                          final ReportingFeatureTaskExecutor reportingFeatureTaskExecutor,
                                          final StringRetriever stringRetriever,
                                          final SelfPurgingTaskHelper selfPurgingTaskHelper) {
        super(adminContext, pipeline, reportingFeatureTaskExecutor, arcStorage);
        this.applicationControlManager = applicationControlManager;
        this.arcStorage = arcStorage;
        this.pendingActionManager = pendingActionManager;
        this.stringRetriever = stringRetriever;
        this.selfPurgingTaskHelper = selfPurgingTaskHelper;
    }

    /**
     * Adds an uninstall action for the package to the pending action list.
     *
     * @param packageName
     *      package to uninstall
     * @return always true.
     */
    public boolean requestUninstallation(final String packageName) {
        // Rejects null or empty names before any pending action is queued.
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");

        pendingActionManager.add(AppcontrolPendingActions.createUninstallAction(stringRetriever, packageName));
        // The pending status is sent after the action is added, so the report includes the new
        // uninstall request.
        selfPurgingTaskHelper.sendPendingInstallationStatus(arcStorage);

        // Always true; the request is only queued here and not performed.
        return true;
    }

    /**
     * Removes the uninstall user action for the package from pending actions list.
     *
     * @param packageName
     *      package name for the uninstallation action
     */
    void cleanupUninstallationRequest(final String packageName) {
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");
        pendingActionManager.deleteById(AppcontrolPendingActions.createId(packageName));
    }

    /**
     * Submits a task that first writes the given settings to storage
     * and then applies them.
     *
     * @param settings
     *      parameter object representing configuration parameters in key-value form.
     */
    public void applyWithSettings(final KeyValueString settings) {
        // Settings are written before doApply runs because doApply reads them back from
        // arcStorage.
        selfPurgingTaskHelper.submitTask(
                () -> {
                    arcStorage.writeSettings(settings);
                    doApply();
                },
                getPayloadType(),
                new KeyValuePayloadIdSource(settings, arcStorage)
        );
    }

    /**
     * Submits a task that first writes the given settings to storage
     * and then wipes them.
     *
     * @param settings
     *      parameter object representing configuration parameters in key-value form.
     */
    public void wipeWithSettings(final KeyValueString settings) {
        // Settings are written first so doWipe's rollback and cleanup work on the new settings.
        selfPurgingTaskHelper.submitTask(
                () -> {
                    arcStorage.writeSettings(settings);
                    doWipe();
                },
                getPayloadType(),
                new KeyValuePayloadIdSource(settings, arcStorage)
        );
    }

    @Override
    protected PayloadType getPayloadType() {
        return PayloadType.APP_RUN_CONTROL;
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        final ApplicationList containerSettings = arcStorage.getContainerSettings(Container.forDevice());

        // Nothing is disabled unless the device settings are non-empty and in BLACKLIST mode.
        // Other modes are ignored here.
        if (containerSettings.isEmpty() || !containerSettings.isSameMode(ProgramControlMode.BLACKLIST)) {
            return;
        }

        final List<String> error = new ArrayList<>();

        // Each package is tried even if an earlier one fails. The failures are collected and
        // reported once after the loop.
        for (final String packageName : containerSettings.getPackageNames()) {
            LOGGER.debug("Disabling package {}", packageName);
            try {
                getApplicationControlManager().disableApplicationLaunch(packageName);
            } catch (final ApplicationControlManagerException e) {
                LOGGER.warn("Failed to apply blacklist for {}}", packageName, e);
                error.add(e.getPackageName());
            }
        }

        // Only the list's emptiness matters; a single exception stands for all failed packages.
        if (!error.isEmpty()) {
            throw new FeatureProcessorException("appcontrol", "Apply failed - one or more items could not be disabled");
        }
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        // Rollback runs first; if it throws, cleanupSettings is skipped and the stored settings
        // remain.
        doRollback();
        // Settings are read again after rollback and then passed to cleanup.
        final ApplicationList containerSettings = arcStorage.getContainerSettings(Container.forDevice());
        arcStorage.cleanupSettings(containerSettings);

    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        final ApplicationList containerSettings = arcStorage.getContainerSettings(Container.forDevice());

        // Uses the same guard as doApply, so rollback only re-enables what a BLACKLIST apply could
        // have disabled.
        if (containerSettings.isEmpty() || !containerSettings.isSameMode(ProgramControlMode.BLACKLIST)) {
            return;
        }

        final List<String> error = new ArrayList<>();

        // Each package is tried even if an earlier one fails. The failures are collected and
        // reported once after the loop.
        for (final String packageName : containerSettings.getPackageNames()) {
            LOGGER.debug("Enabling package {}", packageName);
            try {
                getApplicationControlManager().enableApplicationLaunch(packageName);
            } catch (final ApplicationControlManagerException e) {
                LOGGER.warn("Failed to rollback blacklist for {}", packageName, e);
                error.add(e.getPackageName());
            }
        }

        if (!error.isEmpty()) {
            throw new FeatureProcessorException("appcontrol", "Rollback failed - one or more items could not be enabled");
        }
    }

    private ApplicationControlManager getApplicationControlManager() {
        return applicationControlManager;
    }
}
