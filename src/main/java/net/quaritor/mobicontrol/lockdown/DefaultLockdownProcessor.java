/*
 * Drives the device's kiosk lockdown: it reacts to message-bus events to apply, switch, roll back
 * and wipe the lockdown configuration, and refreshes the kiosk web view when data shown in the
 * template changes. Most heavy work, such as profile switches, disabling and wiping, is submitted
 * to the execution pipeline rather than run on the caller's thread. doApply loads the profiles,
 * picks the general profile or none, and routes through doSwitchProfile, which either tears the
 * lockdown down or starts or refreshes it. The stored enabled flag and the in-memory
 * inLockdownMode flag together decide what is torn down and what is refreshed. Speed tracking runs
 * alongside, driven by the stored speed-lockdown setting.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.common.base.Optional;
import com.google.common.io.Files;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.customdata.CustomData;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.launcher.HomeLauncherManager;
import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;
import net.quaritor.mobicontrol.lockdown.speed.LockdownSpeedSwitcher;
import net.quaritor.mobicontrol.lockdown.speed.SpeedTracker;
import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Priority;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.processor.BaseAdminReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.processor.SelfPurgingTaskHelper;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class DefaultLockdownProcessor extends BaseAdminReportingFeatureProcessor implements LockdownSpeedSwitcher, LockdownProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultLockdownProcessor.class);

    protected final LockdownStorage lockdownStorage;
    /**
     * True only while this instance has started the kiosk; set solely through updateLockdownState,
     * so it is false again after a process restart even when the stored enabled flag is still set.
     */
    protected boolean inLockdownMode = false;

    private final SpeedTracker speedTracker;
    private final ExecutionPipeline executionPipeline;
    private final MessageBus messageBus;
    private final LockdownTemplateService lockdownTemplateService;
    private final LockdownRestrictionsService lockdownRestrictionsService;
    private final LockdownLauncherService lockdownLauncherService;
    private final Environment environment;
    private final ScriptFileExecutor scriptFileExecutor;
    private final DrawOverAppsPermissionHelper drawOverAppsPermissionHelper;
    private final SamsungPackageDisablingService samsungPackageDisablingService;
    private final ReportingFeatureTaskExecutor taskExecutor;
    private final NetworkInfo networkInfo;
    protected final HomeLauncherManager homeLauncherManager;
    private final SelfPurgingTaskHelper selfPurgingTaskHelper;
    private final SimStateHelper simStateHelper;

    @Inject
    public DefaultLockdownProcessor(final LockdownStorage lockdownStorage,
                                    final SpeedTracker speedTracker,
                                    final AdminContext context,
                                    final ExecutionPipeline executionPipeline,
                                    final MessageBus messageBus,
                                    final LockdownTemplateService lockdownTemplateService,
                                    final LockdownRestrictionsService lockdownRestrictionsService,
                                    final LockdownLauncherService lockdownLauncherService,
                                    final Environment environment,
                                    final ScriptFileExecutor scriptFileExecutor,
                                    final ReportingFeatureTaskExecutor taskExecutor,
                                    final NetworkInfo networkInfo,
                                    final HomeLauncherManager homeLauncherManager,
                                    final DrawOverAppsPermissionHelper drawOverAppsPermissionHelper,
                                    final SamsungPackageDisablingService samsungPackageDisablingService,
                                    final SelfPurgingTaskHelper selfPurgingTaskHelper,
                                    final SimStateHelper simStateHelper) {
        super(context, executionPipeline, taskExecutor, lockdownStorage);
        this.lockdownStorage = lockdownStorage;
        this.speedTracker = speedTracker;
        this.executionPipeline = executionPipeline;
        this.messageBus = messageBus;
        this.lockdownTemplateService = lockdownTemplateService;
        this.lockdownRestrictionsService = lockdownRestrictionsService;
        this.lockdownLauncherService = lockdownLauncherService;
        this.environment = environment;
        this.scriptFileExecutor = scriptFileExecutor;
        this.drawOverAppsPermissionHelper = drawOverAppsPermissionHelper;
        this.samsungPackageDisablingService = samsungPackageDisablingService;
        this.taskExecutor = taskExecutor;
        this.networkInfo = networkInfo;
        this.homeLauncherManager = homeLauncherManager;
        this.selfPurgingTaskHelper = selfPurgingTaskHelper;
        this.simStateHelper = simStateHelper;
    }

    @Override
    @Subscribe(@To(value = Messages.Destinations.AGENT_WIPE))
    public void wipe() throws FeatureProcessorException {
        super.wipe();
    }

    @Override
    @Subscribe(@To(value = Messages.Destinations.FEATURE, action = "apply", withPriority = Priority.HIGH))
    public void enableLockdown() throws FeatureProcessorException {
        if (isLockdownEnabled()) {
            apply();
        }
    }

    @Subscribe(@To(Messages.Destinations.LIFECYCLE_POST_STARTUP_DS_READY))
    public void handlePostStartupDsReadyMessage() {
        if (lockdownStorage.isConfigurationOnlyPartiallyReceived()) {
            LOGGER.error("Device appears to have restarted before all of lockdown configuration was received. " +
                    "Notifying failure to server so administrator can take actions to fix the device.");
            selfPurgingTaskHelper.submitPurgeSelfAndSendFailureReportingTask(this.taskExecutor, getPayloadType(), lockdownStorage);
            return;
        }

        if (isLockdownEnabled()) {
            selfPurgingTaskHelper.resubmitTaskIfStuckPending(this::doApply, getPayloadType(), lockdownStorage);
        }
    }

    @Override
    @Subscribe(@To(value = Messages.Destinations.FEATURE, action = "rollback", withPriority = Priority.HIGH))
    public void disableLockdown() throws LockDownException {
        final SimpleTask<Void, LockDownException> disableTask = new SimpleTask<Void, LockDownException>() {
            @Override
            protected void executeInternal() {
                stopDetection();
                rollbackLockdownPolicy();

                updateLockdownState(false);
            }
        };
        executionPipeline.submit(new AdminTask(disableTask, getAdminContext()));
    }

    @Override
    public boolean isLockdownEnabled() {
        return lockdownStorage.isLockdownEnabled();
    }

    @Override
    public void startLockdown() throws LockDownException {
        LOGGER.debug("Starting Lockdown");

        final LockdownProfile profile = lockdownTemplateService.getCurrentProfile();
        if (profile == null) {
            throw new LockDownException("No current lockdown profile");
        }

        messageBus.sendMessageSilently(Message.forDestination(Messages.Destinations.AGENT_ACTIVE));

        try {
            lockdownRestrictionsService.startRestrictions(profile);
        } catch (LockDownException e) {
            LOGGER.error("exception", e);
        }

        replaceLauncherAndStartLockdown();

        updateLockdownState(true);

        LOGGER.debug("Finished");
    }

    /**
     * The current default home is saved before the kiosk replaces it, and only for the
     * package-disabling lockdown type; restoreLauncher later relies on that saved entry.
     */
    protected void replaceLauncherAndStartLockdown() throws LockDownException {
        lockdownLauncherService.enableKioskActivity();

        if (isSamsungPackageDisabling()) {
            homeLauncherManager.saveCurrentDefaultHome();
        }

        replaceLauncherWithKiosk();

        lockdownLauncherService.launchLockdown();
    }

    /**
     * Compares the stored type with the type the device should now have. Example: stored
     * package-disabling true and now false gives true; both true gives false; both false falls
     * through to isPollingLockdownTypeChanged, which here always answers false.
     */
    boolean isLockdownTypeChanged() {
        final boolean isSamsungPackageDisablingLockdown = isSamsungPackageDisabling();
        final boolean isNowSamsungPackageDisablingLockdown = samsungPackageDisablingService.shouldNowBeSamsungPackageDisablingEnabled();

        if (isSamsungPackageDisablingLockdown && isNowSamsungPackageDisablingLockdown) {
            // still Samsung package disabling, so the type is unchanged
            return false;
        }

        if (isSamsungPackageDisablingLockdown != isNowSamsungPackageDisablingLockdown) {
            return true;
        }

        return isPollingLockdownTypeChanged();
    }

    /**
     * Hook for subclasses with a polling lockdown type; reached only when neither the stored nor
     * the current type is package-disabling.
     */
    protected boolean isPollingLockdownTypeChanged() {
        return false;
    }

    protected void updateLockdownType() {
        samsungPackageDisablingService.storeTypeInLocalStorage();
    }

    /**
     * Sets the kiosk as default home only for the package-disabling type and only when it is not
     * already the default, so repeated starts do not reset it.
     */
    protected void replaceLauncherWithKiosk() {
        if (!homeLauncherManager.isDefaultHomePackageNameMatchingMobicontrol() && isSamsungPackageDisabling()) {
            homeLauncherManager.setKioskToDefaultHome();
        }
    }

    boolean isSamsungPackageDisabling() {
        return samsungPackageDisablingService.isSamsungPackageDisablingEnabled();
    }

    @Subscribe(@To(Messages.Destinations.LOCKDOWN_SWITCH_PROFILE_ACTION))
    public void switchProfile(final Message msg) {
        try {
            LockdownProfile profile = null;
            if (GeneralLockdownConstants.GENERAL_PROFILE_ACTION.equals(msg.getAction()) && lockdownStorage.isGeneralLockdownEnabled()) {
                profile = lockdownTemplateService.getLockdownGeneralProfile();
            } else if (GeneralLockdownConstants.SPEED_PROFILE_ACTION.equals(msg.getAction())) {
                profile = lockdownTemplateService.getLockdownSpeedProfile();
            }
            if (profile != null) {
                switchProfile(profile, "");
            }
        } catch (LockDownException ex) {
            Preconditions.fail("failed to switch profile" + ex);
        }
    }

    @Override
    public void switchProfile(final LockdownProfile profile, final String scriptCommands) throws LockDownException {
        if (null == profile) {
            LOGGER.debug("Remove lockdown profile");
        } else {
            LOGGER.debug("Switching profile to {}", profile.getId());
        }

        executionPipeline.submit(new SimpleTask<Void, LockDownException>() {
            @Override
            protected void executeInternal() throws LockDownException {
                doSwitchProfile(profile, scriptCommands);
            }
        });
    }

    @Override
    public void rollbackWithReporting(final KeyValueString additionalData) throws FeatureProcessorException {
        FeatureReport report = FeatureReport.createReport(PayloadType.LOCKDOWN, additionalData, lockdownStorage);

        getFeatureReportService().exec(report, this::rollback);
    }

    @Override
    public boolean hasLockdownPolicy() {
        return lockdownStorage.isKioskSectionExists();
    }

    @Override
    public void refreshRestrictions(final LockdownProfile profile) throws LockDownException {
        handleLockdownProfileChange(profile);
    }

    @Override
    protected PayloadType getPayloadType() {
        return PayloadType.LOCKDOWN;
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        try {
            checkForRequiredLicense();

            if (!isLockdownEnabled()) {
                LOGGER.debug("Lockdown is not configured or disabled");
                return;
            }
            updateAppDataKioskFolder();
            lockdownTemplateService.loadLockdownProfiles();
            if (lockdownStorage.isGeneralLockdownEnabled()) {
                doSwitchProfile(lockdownTemplateService.getLockdownGeneralProfile(), "");
            } else {
                doSwitchProfile(null, "");
            }

            handleSpeedLockdownState();

        } catch (LockDownException e) {
            throw new FeatureProcessorException("lockdown", e);
        }
    }

    /**
     * Hook for subclasses; throwing here stops doApply before the kiosk folder, profiles or
     * lockdown state are touched.
     */
    protected void checkForRequiredLicense() throws FeatureProcessorException {
        // no license check by default
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        stopDetection();
        stopLockdown();
    }

    @Subscribe(@To(Messages.Destinations.PENDING_ACTION_FULFILLED_USAGE_STATS))
    public void applyLockdown() throws LockDownException {
        try {
            if (isLockdownEnabled()) {
                startLockdown();
            }
        } catch (NumberFormatException ex) {
            LOGGER.error("Error applying lockdown", ex);
            stopLockdown();
            lockdownStorage.setLockdownEnabled(false);
        }
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        doRollback();

        final SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                lockdownStorage.clean();
            }
        };

        executionPipeline.submit(task);
    }

    private void executeScript(final String scriptName) {

        LOGGER.debug("begin - {}", scriptName);

        if (scriptName == null) {
            LOGGER.info("- script name is null.");

        } else {
            LOGGER.info("- executing script.");

            scriptFileExecutor.executeAsync(new File(environment.getAppDataKioskFolder(), scriptName));
        }

        LOGGER.debug("- end");
    }

    private void doSwitchProfile(LockdownProfile profile, String scriptName) throws LockDownException {

        if (profile == null) {
            rollbackLockdownPolicy();
            updateLockdownState(false);
            handleScriptExecution(scriptName);
        } else {
            LOGGER.debug("Switching profile to {}", profile.getId());

            lockdownTemplateService.setCurrentProfile(profile);

            // The draw-over watcher is dropped before each switch; handleDrawOverPermission adds
            // it back when the permission is still required.
            drawOverAppsPermissionHelper.removeWatcher();

            if (inLockdownMode) {
                handleLockdownProfileChange(profile);

                messageBus.sendMessageSilently(Message.forDestinationAndAction(LockdownMessages.LOCKDOWN_AUTOLAUNCH,
                        LockdownMessages.Actions.PROFILE_SWITCHED));

                if (lockdownTemplateService.isNotificationItemInTemplate()) {
                    refreshKioskWebView();
                }
            } else {
                if (isLockdownEnabled()) {
                    if (isLockdownTypeChanged()) {
                        lockdownRestrictionsService.stopRestrictions(profile);
                    }
                    updateLockdownType();
                }

                handleDrawOverPermission();

                applyLockdown();
            }

            handleScriptExecution(scriptName);
        }
    }

    private void handleScriptExecution(final String scriptName) {
        if (!StringUtils.isEmpty(scriptName)) {
            LOGGER.debug("Executing lockdown script");
            executeScript(scriptName);
        }
    }

    /**
     * A changed type needs a full restart: old restrictions stop, the new type is stored, and
     * applyLockdown starts the lockdown again. An unchanged type only refreshes restrictions for
     * the new profile.
     */
    protected void handleLockdownProfileChange(final LockdownProfile profile) throws LockDownException {
        if (isLockdownTypeChanged()) {
            lockdownRestrictionsService.stopRestrictions(profile);
            updateLockdownType();
            handleDrawOverPermission();
            applyLockdown();
        } else {
            handleDrawOverPermission();
            lockdownRestrictionsService.refreshRestrictions(profile);
        }
    }

    /**
     * Follows the stored speed-lockdown setting on every apply, so turning it off in a new
     * configuration stops a running tracker.
     */
    private void handleSpeedLockdownState() {
        if (lockdownStorage.isSpeedLockdownEnabled()) {
            LOGGER.debug("Starting speed tracking");
            startDetection();
        } else {
            LOGGER.debug("Stopping speed tracking");
            stopDetection();
        }
    }

    private void stopLockdown() {
        LOGGER.debug("Started");

        // The policy must be rolled back before the stored flag is cleared: rollbackLockdownPolicy
        // returns early when neither the stored flag nor inLockdownMode is set, so clearing first
        // could skip the teardown.
        rollbackLockdownPolicy();
        lockdownStorage.setLockdownEnabled(false);

        updateLockdownState(false);

        LOGGER.debug("Finished");
    }

    protected void rollbackLockdownPolicy() {
        LOGGER.debug("Rolling back Lockdown Policy");

        // Nothing is running and nothing is configured, so there is nothing to tear down; this
        // also makes repeated rollbacks no-ops.
        if (!inLockdownMode && !isLockdownEnabled()) {
            return;
        }

        notifyLockdownStopRestriction();
        // Listeners are told restrictions are stopping before they are removed for the current
        // profile and the kiosk launcher is closed.
        lockdownRestrictionsService.stopRestrictions(lockdownTemplateService.getCurrentProfile());
        lockdownLauncherService.stopLockdown();

        drawOverAppsPermissionHelper.removeWatcher();

        restoreLauncher();
    }

    protected void restoreLauncher() {
        if (shouldRestoreLauncher()) {
            homeLauncherManager.restoreSavedDefaultHome();
        }
    }

    protected boolean shouldRestoreLauncher() {
        // Restores only a home entry saved by replaceLauncherAndStartLockdown, and only while the
        // type is still package-disabling.
        return homeLauncherManager.isDefaultHomeSaved() && isSamsungPackageDisabling();
    }

    /**
     * Single place where inLockdownMode changes; every change is broadcast as "start" or "finish"
     * on the lockdown destination.
     */
    private void updateLockdownState(final boolean inLockdownMode) {
        LOGGER.debug("inLockdownMode: {}", inLockdownMode);

        this.inLockdownMode = inLockdownMode;

        messageBus.sendMessageSilently(Message.forDestinationAndAction(
                LockdownMessages.LOCKDOWN, inLockdownMode ? "start" : "finish"));
    }

    protected void notifyLockdownStopRestriction() {
        messageBus.sendMessageSilently(Message.forDestinationAndAction(
                LockdownMessages.LOCKDOWN, LockdownMessages.Actions.STOP_RESTRICTION));
    }

    protected void notifyLockdownStartRestriction() {
        messageBus.sendMessageSilently(Message.forDestinationAndAction(
                LockdownMessages.LOCKDOWN, LockdownMessages.Actions.START_RESTRICTION));
    }

    private void startDetection() {
        speedTracker.start(this);
    }

    private void stopDetection() {
        speedTracker.stop();
    }

    /**
     * Both a current profile and a running kiosk are needed; otherwise the refresh methods below
     * do nothing.
     */
    private boolean isLockdownModeEnabled() {
        return lockdownTemplateService.getCurrentProfile() != null && inLockdownMode;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.notification.lockdown.refresh"))
    public void onStatusBarNotificationRefresh() {
        if (lockdownTemplateService.isNotificationItemInTemplate()) {
            refreshKioskWebViewNotificationDiv();
        }
    }

    @Subscribe(@To(Messages.Destinations.DEVICE_NAME_CHANGED))
    public void onDeviceRenamed() {
        if (lockdownTemplateService.isDeviceMacroExistsInTemplate()) {
            refreshKioskWebView();
        }
    }

    @Subscribe(@To(Messages.Destinations.DEVICE_LOCATION_CHANGED))
    public void onDeviceLocationChanged() {
        if (lockdownTemplateService.isDeviceLocationMacroExistsInTemplate()) {
            refreshKioskWebView();
        }
    }

    @Subscribe(@To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void onConnectionStateChanged(final Message msg) {
        LOGGER.debug("onConnectionStateChanged, ConnectionState: {}", msg.getAction());

        if ("connected".equals(msg.getAction())) {
            if (networkInfo.isNetworkAvailable()) {
                if (lockdownTemplateService.isNetworkMacroExistsInTemplate()) {
                    refreshKioskWebView();
                }
            }
        } else {
            LOGGER.debug("Ignored connection state change refreshKioskWebView!");
        }
    }

    @Subscribe(@To(Messages.Destinations.CUSTOM_ATTR_UPDATED))
    public void onCustomAttributeChanged() {
        refreshKioskWebView();
    }

    @Subscribe(@To(Messages.Destinations.CUSTOM_DATA_UPDATED))
    public void onCustomDataChanged(final Message message) {
        ArrayList<CustomData> changedItems = message.getExtraData().getArrayList("CustomDataList");
        if (lockdownTemplateService.isChangedCustomDataExistsInTemplate(changedItems)) {
            refreshKioskWebView();
        }
    }

    @Subscribe(@To(LockdownMessages.LOCKDOWN_CONFIGURATION_IN_PROGRESS))
    public void onLockdownConfigurationInProgress(final Message ignored) {
        lockdownStorage.setConfigurationPartiallyReceived();
    }

    @Subscribe(@To(Messages.Destinations.BROADCAST_SIM_STATE_CHANGED))
    public void onSimStateChanged(Message message) {
        // Short-circuits: the SIM state of the message is checked only when the template contains
        // the SIM state macro.
        final boolean isSimInsertedOrRemoved = lockdownTemplateService.isSimStateMacroExistsInTemplate()
                && simStateHelper.isSimInsertedOrRemoved(message);

        if (isSimInsertedOrRemoved) {
            refreshKioskWebView();
        } else {
            LOGGER.debug("Skipped refreshKioskWebView");
        }
    }


    /**
     * The menu pages are rebuilt before the refresh message goes out, so the web view reloads the
     * new content.
     */
    private void refreshKioskWebView() {
        if (isLockdownModeEnabled()) {
            lockdownTemplateService.buildKioskMenuPages(false);
            messageBus.sendMessageSilently(Message.forDestination(
                    LockdownMessages.LOCKDOWN_WEBVIEW_REFRESH));
        }
    }

    private void refreshKioskWebViewNotificationDiv() {
        if (isLockdownModeEnabled()) {
            lockdownTemplateService.buildKioskMenuPages(false);
            messageBus.sendMessageSilently(Message.forDestination(
                    LockdownMessages.LOCKDOWN_WEBVIEW_REFRESH_NOTIFICATION_DIV));
        } else {
            LOGGER.debug("Error, lockdownMode is not enabled");
        }
    }

    @Subscribe({@To(Messages.Destinations.BROADCAST_PACKAGE_INSTALLED),
            @To("Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED")})
    public void refreshAppIcons(final Message message) {
        String changedPackageName = message.getExtraData().getString("package_name");

        if (inLockdownMode) {
            // check if installed apps are part of a lockdown profile
            final LockdownProfile profile = lockdownTemplateService.getCurrentProfile();
            if (profile != null) {
                for (LockdownMenuItem menuItem : profile.getMenuItemsList()) {
                    String packageName = menuItem.getPackageName();
                    if (packageName != null && packageName.contains(changedPackageName)) {
                        lockdownTemplateService.refreshKioskMenuPages();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Two separate steps: the watcher is added whenever the permission is required at all, while
     * the request for it is made only when lockdown is active or enabled and the permission is
     * missing. The missing check is passed as a method reference so the helper can evaluate it
     * again.
     */
    public void handleDrawOverPermission() {
        if (isDrawOverPermissionRequired()) {
            drawOverAppsPermissionHelper.addWatcher();
        }

        if (isDrawOverPermissionCurrentlyRequired()) {
            drawOverAppsPermissionHelper.obtainPermission(this::isDrawOverPermissionMissing);
        }
    }

    boolean isDrawOverPermissionCurrentlyRequired() {
        return (inLockdownMode || isLockdownEnabled()) && isDrawOverPermissionMissing();
    }

    protected boolean isDrawOverPermissionRequired() {
        return drawOverAppsPermissionHelper.isDrawOverPermissionRequired();
    }

    private boolean isDrawOverPermissionMissing() {
        return isDrawOverPermissionRequired() && !drawOverAppsPermissionHelper.isDrawOverPermissionGranted();
    }

    /**
     * The subfolder name is appended to the kiosk folder by plain string concatenation, so the
     * base folder string decides whether a separator sits between them; without a stored subfolder
     * the folder is left as it is.
     */
    private void updateAppDataKioskFolder() {
        final String appDataKioskFolder = environment.getAppDataKioskFolder();
        final Optional<String> kioskSubFolder = lockdownStorage.getKioskSubFolder();
        if (kioskSubFolder.isPresent()) {
            final String newKioskFolder = FileUtils.addTrailingPathSeparator(appDataKioskFolder + kioskSubFolder.get());

            LOGGER.debug("Kiosk Folder with SubFolder value: '{}'", newKioskFolder);

            //Despite the name of this method here we don't move files from one folder to another,
            //but rather move files from one subfolder of the 'appDataKioskFolder' directly into it
            moveKioskDataContent(appDataKioskFolder, newKioskFolder);
        } else {
            LOGGER.debug("Kiosk SubFolder value not provided, keep using the default value: '{}'", appDataKioskFolder);
        }
    }

    /**
     * Files move out of the second argument into the first; destination paths are built by
     * concatenating the first argument with each file name. An existing file at the destination is
     * deleted first, while an existing directory makes that entry stay behind. Because a leftover
     * entry keeps the subfolder non-empty, File.delete then fails and only an error is logged.
     */
    void moveKioskDataContent(final String newKioskFolder, final String subFolder) {
        final File subFolderFile = new File(subFolder);
        if (subFolderFile.isDirectory()) {
            final File[] files = subFolderFile.listFiles();
            // listFiles returns null on an I/O error; the method stops and keeps the subfolder
            // rather than deleting it.
            if (files == null) {
                LOGGER.error("Kiosk SubFolder '{}' failed to list files", subFolder);
                return;
            }
            for (File file : files) {
                final File destFile = new File(newKioskFolder + file.getName());
                if (destFile.exists()) {
                    if (!destFile.isDirectory()) {
                        if (!destFile.delete()) {
                            LOGGER.error("Failed to delete existing file: '{}'", destFile);
                        }
                    } else {
                        LOGGER.error("Failed to move file: '{}'. It's already an existing directory", destFile);
                        continue;
                    }
                }
                try {
                    // Guava's Files.move renames when possible and otherwise copies then deletes
                    // the source; a failure is logged per file and the loop carries on with the
                    // rest.
                    Files.move(file, destFile);
                } catch (IOException e) {
                    LOGGER.error("Failed to move Kiosk file: '{}' from subfolder", destFile, e);
                }
            }
            if (!subFolderFile.delete()) {
                LOGGER.error("Couldn't delete Kiosk subfolder: '{}'", subFolder);
            }
        } else {
            LOGGER.error("Kiosk SubFolder '{}' is not an existing directory", subFolder);
        }
    }

}
