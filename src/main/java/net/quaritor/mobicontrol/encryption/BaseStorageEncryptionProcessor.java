/*
 * Applies and rolls back a storage encryption policy for internal memory and the SD card, and
 * reports the outcome as an ENCRYPTION payload. apply and applyWithReporting queue doApply on the
 * execution pipeline. doApply checks device support, turns the required-versus-actual encryption
 * state into a pending action per storage, refreshes the policy notification, and runs decryption
 * handling where a supported DECRYPT is pending. Status messages from the bus fill a per-storage
 * status map, whose worst value becomes a follow-up report. Pending actions and payload ids live
 * in the shared settings storage, and subclasses supply the pre-processing and common encryption
 * steps.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.Inject;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.installconfig.InstallationStatus;
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier;
import net.quaritor.mobicontrol.installconfig.InstallationType;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class BaseStorageEncryptionProcessor implements ReportingFeatureProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseStorageEncryptionProcessor.class);

    /**
     * Shared log template for every switch default branch, reached when a StorageType other than
     * INTERNAL_MEMORY or SD_CARD arrives; package-visible.
     */
    static final String LOG_WRONG_TYPE = "Wrong type {}";

    /**
     * Latest status per storage type, filled from UPDATE_ENCRYPTION_STATUS messages. Entries are
     * only added or replaced in this class, never removed, so a storage keeps its last reported
     * status. A ConcurrentHashMap lets getEncryptionStatus iterate while puts happen without
     * ConcurrentModificationException.
     */
    private final Map<StorageType, FeatureConfigurationStatus> encryptionStatuses =
            new ConcurrentHashMap<StorageType, FeatureConfigurationStatus>();
    private final FeatureReportService featureReportService;
    private final StorageEncryptionSettingsStorage encryptionSettingsStorage;
    private final ExecutionPipeline executionPipeline;
    private final ExternalEncryptionManager externalEncryptionManager;
    private final InternalEncryptionManager internalEncryptionManager;
    private final EncryptionPolicyNotificationManager encryptionPolicyNotificationManager;
    private final InstallationStatusNotifier installationStatusNotifier;

    @Inject
    protected BaseStorageEncryptionProcessor(ExternalEncryptionManager externalEncryptionManager,
                                             InternalEncryptionManager internalEncryptionManager,
                                             StorageEncryptionSettingsStorage encryptionSettingsStorage,
                                             EncryptionPolicyNotificationManager encryptionPolicyNotificationManager,
                                             ExecutionPipeline executionPipeline,
                                             FeatureReportService featureReportService,
                                             InstallationStatusNotifier installationStatusNotifier) {
        this.featureReportService = featureReportService;
        this.encryptionSettingsStorage = encryptionSettingsStorage;
        this.executionPipeline = executionPipeline;
        this.externalEncryptionManager = externalEncryptionManager;
        this.internalEncryptionManager = internalEncryptionManager;
        this.encryptionPolicyNotificationManager = encryptionPolicyNotificationManager;
        this.installationStatusNotifier = installationStatusNotifier;
    }

    /**
     * The work runs as a pipeline task rather than on the caller. The status that doApply returns
     * is discarded here; only the applyWithReporting overload with parameters turns it into a
     * report.
     */
    @Subscribe(@To(value = "net.quaritor.mobicontrol.feature", action = "apply"))
    @Override
    public void apply() throws FeatureProcessorException {
        final SimpleTask<Void, FeatureProcessorException> task = new SimpleTask<Void, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                doApply();
            }
        };

        executionPipeline.submit(task);
    }

    /**
     * The parameterless reporting overload does nothing; reporting happens only through the
     * KeyValueString overload.
     */
    @Override
    public void applyWithReporting() throws FeatureProcessorException {
        // No Op
    }

    @Override
    public void applyWithReporting(final KeyValueString reportParams) throws FeatureProcessorException {
        executionPipeline.submit(new SimpleTask<Void, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                // This initial value only survives if doApply throws something other than
                // FeatureProcessorException. That exception switches it to FAILURE before the
                // finally block builds the report.
                FeatureConfigurationStatus status = FeatureConfigurationStatus.SUCCESS;
                try {
                    status = doApply();
                } catch (FeatureProcessorException e) {
                    status = FeatureConfigurationStatus.FAILURE;
                    // The status is already FAILURE when this is thrown, so the finally block
                    // files the failure report before the exception leaves the task.
                    throw new FeatureProcessorException("Encryption", e);
                } finally {
                    // Built in finally so that a report is filed for success, failure and pending
                    // user action alike. Payload ids come from the settings storage, and the
                    // caller's parameters are attached as extras.
                    FeatureReport featureReport = new FeatureReport.Builder(BaseStorageEncryptionProcessor.this.getPayloadType())
                            .withPayloadIdSource(encryptionSettingsStorage)
                            .withExtras(reportParams)
                            .withStatus(status)
                            .build();
                    FeatureReport report = updatePayloadStatus(featureReport);
                    // UNDEFINED is what doApply returns when the policy still needs user
                    // interaction. Saving the ids from the service's report keeps this payload
                    // recorded, so the later status-update and post-startup handlers can report on
                    // it through withPayloadIdSource.
                    if (status == FeatureConfigurationStatus.UNDEFINED) {
                        encryptionSettingsStorage.setPayloadTypeId(report.getPayloadTypeId());
                        encryptionSettingsStorage.setPayloadId(report.getPayloadId());
                    }
                }
            }
        });
    }

    /**
     * Maps a report status to the installation indicator: UNDEFINED becomes PENDING_USER_ACTION,
     * SUCCESS stays SUCCESS, and any other value, FAILURE included, becomes FAILURE.
     */
    private InstallationStatus getInstallationStatus(FeatureConfigurationStatus status) {
        if (status == FeatureConfigurationStatus.UNDEFINED) {
            return InstallationStatus.PENDING_USER_ACTION;
        } else if (status == FeatureConfigurationStatus.SUCCESS) {
            return InstallationStatus.SUCCESS;
        } else {
            return InstallationStatus.FAILURE;
        }
    }

    @Override
    public void sendPendingInstallationStatus() {
        // No Op
    }

    /**
     * Queued like apply. doRollback throws nothing checked, so this executeInternal declares no
     * exception.
     */
    @Subscribe(@To(value = "net.quaritor.mobicontrol.feature", action = "rollback"))
    @Override
    public void rollback() throws FeatureProcessorException {
        final SimpleTask<Void, FeatureProcessorException> task = new SimpleTask<Void, FeatureProcessorException>() {
            @Override
            protected void executeInternal() {
                doRollback();
            }
        };

        executionPipeline.submit(task);
    }

    /**
     * Runs synchronously and only clears stored settings and payload data. It queues no task,
     * files no report and does not change whether storage is encrypted.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void wipe() throws FeatureProcessorException {
        encryptionSettingsStorage.clearAll();
    }

    @Override
    public void wipeWithReporting() throws FeatureProcessorException {
        // No Op
    }

    @Override
    public void wipeWithReporting(KeyValueString reportParams) throws FeatureProcessorException {
        // No Op
    }

    /**
     * The message extras must hold a StorageType under "storageType" and a
     * FeatureConfigurationStatus under "status". Another type throws ClassCastException, and a
     * null in either entry makes the ConcurrentHashMap put throw NullPointerException.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.UPDATE_ENCRYPTION_STATUS"))
    public void onEncryptionStatusUpdate(Message message) {
        StorageType storageType = (StorageType) message.getExtraData().get("storageType");
        updateEncryptionStatus(storageType, (FeatureConfigurationStatus) message.getExtraData().get("status"));
        // Combined over every storage type seen so far, not only the one in this message.
        FeatureConfigurationStatus status = getEncryptionStatus();

        LOGGER.debug("Update encryption({}) status: {}", storageType, status);

        // updatePolicyNotification is evaluated first, so the notification is refreshed on every
        // message. A report is filed only when it returns false and no storage is UNDEFINED.
        // Example: INTERNAL_MEMORY SUCCESS and SD_CARD FAILURE give a FAILURE report.
        if (!updatePolicyNotification() && status != FeatureConfigurationStatus.UNDEFINED) {
            // PayloadType.ENCRYPTION is the same value getPayloadType returns, so this report
            // targets the same payload type as applyWithReporting.
            FeatureReport report = new FeatureReport.Builder(PayloadType.ENCRYPTION)
                    .withPayloadIdSource(encryptionSettingsStorage)
                    .withStatus(status)
                    .build();

            updatePayloadStatus(report);
            // Clearing happens only after the final report, which ends the pending payload that
            // applyWithReporting recorded.
            encryptionSettingsStorage.removePayloadParams();
            LOGGER.debug("Encryption is done and send report. Clear payload params.");
        }
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onLifecyclePostStartup() {
        // A payload type id of -1 is the check for no recorded payload. If a payload is still
        // recorded at startup and no notification is needed, it is closed with a SUCCESS report.
        if (!updatePolicyNotification() && encryptionSettingsStorage.getPayloadTypeId() != -1) {
            FeatureReport report = new FeatureReport.Builder(getPayloadType())
                    .withPayloadIdSource(encryptionSettingsStorage)
                    .withStatus(FeatureConfigurationStatus.SUCCESS)
                    .build();
            updatePayloadStatus(report);
            encryptionSettingsStorage.removePayloadParams();
            LOGGER.debug("Encryption is done and send report. Clear payload params.");
        }
    }

    /**
     * The order matters: the service merges the report first and returns the stored version, whose
     * status drives the indicator and whose ids applyWithReporting saves. Pending reports are
     * flushed afterwards, so the merged report is included.
     */
    private FeatureReport updatePayloadStatus(FeatureReport featureReport) {
        // Updating report.
        FeatureReport report = featureReportService.addOrUpdateReport(featureReport);
        // Set status for installation status indicator
        installationStatusNotifier.send(InstallationType.PAYLOAD, report.getPayloadId(), getInstallationStatus(report.getStatus()));
        // Send pending reports.
        featureReportService.sendPendingReports();
        return report;
    }

    /**
     * A true result means interaction is still needed. doApply turns SUCCESS into UNDEFINED on
     * true, and both handlers skip reporting.
     */
    public boolean updatePolicyNotification() {
        return encryptionPolicyNotificationManager.updatePolicyNotification();
    }

    public void updateEncryptionStatus(StorageType storageType, FeatureConfigurationStatus status) {
        encryptionStatuses.put(storageType, status);
    }

    /**
     * Folds to the worst status. Any UNDEFINED returns at once; otherwise any FAILURE wins;
     * otherwise the result is SUCCESS, also for an empty map or other values. Example:
     * INTERNAL_MEMORY FAILURE with SD_CARD UNDEFINED gives UNDEFINED whatever the iteration order.
     */
    public FeatureConfigurationStatus getEncryptionStatus() {
        FeatureConfigurationStatus status = FeatureConfigurationStatus.SUCCESS;
        Set<Map.Entry<StorageType, FeatureConfigurationStatus>> set = encryptionStatuses.entrySet();
        for (Map.Entry<StorageType, FeatureConfigurationStatus> me : set) {
            if (me.getValue() == FeatureConfigurationStatus.UNDEFINED) {
                return me.getValue();
            } else if (me.getValue() == FeatureConfigurationStatus.FAILURE) {
                status = me.getValue();
            }
        }
        return status;
    }

    /**
     * Notifications are removed when the SD card already matches its requirement (encrypted
     * exactly when required) or when no external action is pending.
     */
    public void postProcessExternalStorage() {
        LOGGER.debug("Performing some post processing...");
        if (encryptionSettingsStorage.isExternalEncryptionRequired() == externalEncryptionManager.isExternalStorageEncrypted()
                || encryptionSettingsStorage.getExternalStorageAction() == StorageEncryptionAction.NONE) {
            encryptionPolicyNotificationManager.removeNotifications();
        }
    }

    /**
     * Only logs in this class; a subclass can override it to add internal post-processing.
     */
    public void postProcessInternalStorage() {
        LOGGER.debug("Performing some posts processing...");
    }

    /**
     * Stores the requirements only. applyEncryptionPolicy must run afterwards to turn them into
     * pending actions.
     */
    public void setEncryptionPolicy(boolean internalEncryptionRequired, boolean externalEncryptionRequired) {
        encryptionSettingsStorage.setInternalEncryptionRequired(internalEncryptionRequired);
        encryptionSettingsStorage.setExternalEncryptionRequired(externalEncryptionRequired);
    }

    /**
     * Both storages get an action written, NONE included. The constant true means doApply's result
     * can only turn false through handleStoragePendingDecrypt.
     */
    public boolean applyEncryptionPolicy() {
        setProperActionForStorage(StorageType.INTERNAL_MEMORY);
        setProperActionForStorage(StorageType.SD_CARD);
        return true;
    }

    public void setStoragePendingStatus(StorageType storageType, StorageEncryptionAction state) {
        switch (storageType) {
            case INTERNAL_MEMORY:
                encryptionSettingsStorage.setInternalPendingState(state);
                break;
            case SD_CARD:
                encryptionSettingsStorage.setExternalPendingState(state);
                break;
            default:
                LOGGER.error(LOG_WRONG_TYPE, storageType);
                break;
        }
    }

    /**
     * Marks DECRYPT only for storage that is currently encrypted; unencrypted storage keeps
     * whatever pending action it already had.
     */
    public void rollbackEncryptionPolicy() {
        if (isInternalStorageEncrypted()) {
            setStoragePendingStatus(StorageType.INTERNAL_MEMORY, StorageEncryptionAction.DECRYPT);
        }

        if (isExternalStorageEncrypted()) {
            setStoragePendingStatus(StorageType.SD_CARD, StorageEncryptionAction.DECRYPT);
        }
    }

    /**
     * An unknown type is logged and yields NONE.
     */
    public StorageEncryptionAction getStorageCommand(StorageType storageType) {
        StorageEncryptionAction state = StorageEncryptionAction.NONE;
        switch (storageType) {
            case INTERNAL_MEMORY:
                state = encryptionSettingsStorage.getInternalStorageAction();
                break;
            case SD_CARD:
                state = encryptionSettingsStorage.getExternalStorageAction();
                break;
            default:
                LOGGER.error(LOG_WRONG_TYPE, storageType);
                break;
        }
        return state;
    }

    public boolean isInternalStorageEncrypted() {
        return internalEncryptionManager.isInternalStorageEncrypted();
    }

    public boolean isExternalStorageEncrypted() {
        return externalEncryptionManager.isExternalStorageEncrypted();
    }

    public boolean isInternalStorageEncryptionSupported() {
        return internalEncryptionManager.isInternalStorageEncryptionSupported();
    }

    public boolean isExternalStorageEncryptionSupported() {
        return externalEncryptionManager.isExternalStorageEncryptionSupported();
    }

    public abstract boolean preProcessExternalStorage(boolean pendingFlag) throws EncryptionException;

    public boolean shouldNotifyOnPostProcessExternalStorage() {
        return false;
    }

    /**
     * The path is only logged. Any pending action, ENCRYPT or DECRYPT, is reset to NONE and a
     * reboot is flagged; the encryption state only picks the log line. Returns false when nothing
     * is pending.
     */
    public boolean processExternalStorage(String path) {
        boolean rebootRequired = false;

        LOGGER.debug("outside of the standard INTERNAL_SD_CARD_PATH...{}", path);

        StorageEncryptionAction externalPolicy = getStorageCommand(StorageType.SD_CARD);
        boolean applyExternalPolicy = (externalPolicy != StorageEncryptionAction.NONE);
        boolean isExternalStorageEncrypted = isExternalStorageEncrypted();
        LOGGER.debug("ExternalPolicy: {}", externalPolicy);
        LOGGER.debug("isExternalStorageEncrypted: {}", isExternalStorageEncrypted);

        if (applyExternalPolicy) {
            if (isExternalStorageEncrypted) {
                LOGGER.debug("External Storage has been encrypted");
            } else {
                LOGGER.debug("External Storage has been decrypted");
            }

            setStoragePendingStatus(StorageType.SD_CARD, StorageEncryptionAction.NONE);
            rebootRequired = true;
        } else {
            LOGGER.debug("No changes to storage state detected");
        }

        return rebootRequired;
    }

    public abstract boolean preProcessInternalStorage(boolean pendingFlag) throws EncryptionException;

    /**
     * Mirrors processExternalStorage: both branches reset the pending action to NONE, and the
     * method returns true exactly when an action was pending.
     */
    public boolean processInternalStorage() {
        boolean rebootRequired = false;
        LOGGER.debug("inside standard INTERNAL_SD_CARD_PATH...");

        StorageEncryptionAction internalPolicy = getStorageCommand(StorageType.INTERNAL_MEMORY);
        boolean applyInternalPolicy = (internalPolicy != StorageEncryptionAction.NONE);
        boolean isInternalStorageEncrypted = isInternalStorageEncrypted();
        LOGGER.debug("InternalPolicy: {}", internalPolicy);
        LOGGER.debug("isInternalStorageEncrypted: {}", isInternalStorageEncrypted);

        if (applyInternalPolicy) {
            if (isInternalStorageEncrypted) {
                LOGGER.debug("Internal Storage has been ecnrypted");
                setStoragePendingStatus(StorageType.INTERNAL_MEMORY, StorageEncryptionAction.NONE);
            } else {
                LOGGER.debug("Internal Storage has been decrypted");
                setStoragePendingStatus(StorageType.INTERNAL_MEMORY, StorageEncryptionAction.NONE);
            }
            rebootRequired = true;
        }
        return rebootRequired;
    }

    private PayloadType getPayloadType() {
        return PayloadType.ENCRYPTION;
    }

    protected StorageEncryptionSettingsStorage getEncryptionSettingsStorage() {
        return encryptionSettingsStorage;
    }

    protected ExternalEncryptionManager getExternalEncryptionManager() {
        return externalEncryptionManager;
    }

    protected InternalEncryptionManager getInternalEncryptionManager() {
        return internalEncryptionManager;
    }

    protected EncryptionPolicyNotificationManager getEncryptionPolicyNotificationManager() {
        return encryptionPolicyNotificationManager;
    }

    /**
     * Example decision table: required and unencrypted gives ENCRYPT, encrypted but not required
     * gives DECRYPT, and a state that already matches gives NONE. For an unknown type both flags
     * stay false, so the result is NONE.
     */
    private StorageEncryptionAction chooseProperActionForStorage(StorageType storageType) {
        boolean isEncrypted = false;
        boolean isRequired = false;
        switch (storageType) {
            case INTERNAL_MEMORY:
                isEncrypted = isInternalStorageEncrypted();
                isRequired = encryptionSettingsStorage.isInternalEncryptionRequired();
                break;
            case SD_CARD:
                isEncrypted = isExternalStorageEncrypted();
                isRequired = encryptionSettingsStorage.isExternalEncryptionRequired();
                break;
            default:
                LOGGER.error(LOG_WRONG_TYPE, storageType);
                break;
        }

        StorageEncryptionAction action = StorageEncryptionAction.NONE;
        if (isRequired && !isEncrypted) {
            action = StorageEncryptionAction.ENCRYPT;
        } else if (!isRequired && isEncrypted) {
            action = StorageEncryptionAction.DECRYPT;
        }
        return action;
    }

    /**
     * Always overwrites the stored pending state, even with NONE, so a leftover ENCRYPT or DECRYPT
     * from an earlier policy is cleared when it no longer applies.
     */
    protected void setProperActionForStorage(StorageType storageType) {
        StorageEncryptionAction action = chooseProperActionForStorage(storageType);
        switch (storageType) {
            case INTERNAL_MEMORY:
                LOGGER.debug("Setting internal action: {}", action);
                encryptionSettingsStorage.setInternalPendingState(action);
                break;
            case SD_CARD:
                LOGGER.debug("Setting external action: {}", action);
                encryptionSettingsStorage.setExternalPendingState(action);
                break;
            default:
                LOGGER.error(LOG_WRONG_TYPE, storageType);
                break;
        }
    }

    /**
     * Pre-processing runs with pendingFlag false. Any exception is logged and swallowed, so
     * failure returns false, the same value as "no reboot required". In doApply that false makes
     * the status FAILURE.
     */
    protected boolean handleStoragePendingDecrypt(StorageType storageType) {
        boolean rebootRequired = false;
        try {
            switch (storageType) {
                case INTERNAL_MEMORY:
                    rebootRequired = preProcessInternalStorage(false);
                    postProcessInternalStorage();
                    break;
                case SD_CARD:
                    rebootRequired = preProcessExternalStorage(false);
                    // The base shouldNotifyOnPostProcessExternalStorage returns false, so
                    // post-processing runs unless a subclass opts out.
                    if (!shouldNotifyOnPostProcessExternalStorage()) {
                        postProcessExternalStorage();
                    }
                    break;
                default:
                    LOGGER.error(LOG_WRONG_TYPE, storageType);
                    break;
            }

        } catch (SecurityException e) {
            LOGGER.error("Admin mode is not enabled {}", e.getMessage());
        } catch (Exception e) {
            LOGGER.error("Error processing storage decryption", e);
        }

        return rebootRequired;
    }

    /**
     * Debug output only. It queries the managers again on each call, so it shows the live
     * encryption state next to the stored actions.
     */
    private void dumpEncryptionInfo() {
        LOGGER.debug("Internal encryption status: {}, Requested internal action: {}\n\tExternal encryption status: {}, Requested external action: {}",
                isInternalStorageEncrypted() ? "encrypted" : "unencrypted",
                getStorageCommand(StorageType.INTERNAL_MEMORY),
                isExternalStorageEncrypted() ? "encrypted" : "unencrypted",
                getStorageCommand(StorageType.SD_CARD)
        );
    }

    abstract public FeatureConfigurationStatus doEncryptionCommon(boolean pendingFlag, StorageType storageCardType)
            throws EncryptionException;

    /**
     * Throws before any pending state is written if a required encryption is unsupported. Example:
     * the SD card is required but unsupported while internal storage is required and supported;
     * the check passes through internalEncryptionRequiredAndSupported.
     */
    private void verifyCommandsSupported() throws FeatureProcessorException {
        if (!isInternalEncryptionValid() || !isExternalEncryptionValid()) {
            throw new FeatureProcessorException("Encryption");
        }
    }

    private boolean isInternalEncryptionValid() {
        return internalEncryptionManager.isInternalStorageEncryptionSupported()
                || !encryptionSettingsStorage.isInternalEncryptionRequired();
    }

    private boolean isExternalEncryptionValid() {
        return externalEncryptionManager.isExternalStorageEncryptionSupported()
                || !encryptionSettingsStorage.isExternalEncryptionRequired()
                || internalEncryptionRequiredAndSupported();
    }

    private boolean internalEncryptionRequiredAndSupported() {
        return encryptionSettingsStorage.isInternalEncryptionRequired() && internalEncryptionManager.isInternalStorageEncryptionSupported();
    }

    /**
     * The order matters. Verification comes first so unsupported policies change nothing; pending
     * actions must be set before the DECRYPT checks read them; the notification is refreshed
     * before any decryption work.
     */
    private FeatureConfigurationStatus doApply() throws FeatureProcessorException {
        verifyCommandsSupported();

        boolean result = applyEncryptionPolicy();

        dumpEncryptionInfo();
        boolean policyNeedInteraction = updatePolicyNotification();
        LOGGER.debug("Notification for Encryption added: {}", policyNeedInteraction);

        // don't attempt to remove confidentiality if encryption is not
        // supported by the current device
        if (isRemovingInternalStoragePolicyRequired()) {
            LOGGER.debug("Performing removing policy for internal storage");
            // The && short-circuits. If internal handling returns false, the external handler
            // below is not called at all.
            result = result && handleStoragePendingDecrypt(StorageType.INTERNAL_MEMORY);
        }

        if (isRemovingExternalStoragePolicyRequired()) {
            LOGGER.debug("Performing removing policy for external storage");
            result = result && handleStoragePendingDecrypt(StorageType.SD_CARD);
        }

        FeatureConfigurationStatus status = result ? FeatureConfigurationStatus.SUCCESS : FeatureConfigurationStatus.FAILURE;
        // Example: result true with a notification needed gives UNDEFINED (pending user action);
        // result false gives FAILURE whatever the notification says.
        return (policyNeedInteraction && status == FeatureConfigurationStatus.SUCCESS)
                ? FeatureConfigurationStatus.UNDEFINED
                : status;
    }

    /**
     * Unlike doApply, both storages go through decrypt handling without the support or DECRYPT
     * checks, and the reboot flags are ignored. Notifications are removed last.
     */
    private void doRollback() {
        rollbackEncryptionPolicy();
        handleStoragePendingDecrypt(StorageType.INTERNAL_MEMORY);
        handleStoragePendingDecrypt(StorageType.SD_CARD);
        encryptionPolicyNotificationManager.removeNotifications();
    }

    /**
     * Removal counts only when the device supports external encryption, so a stored DECRYPT on
     * unsupported storage is left unprocessed.
     */
    private boolean isRemovingExternalStoragePolicyRequired() {
        return externalEncryptionManager.isExternalStorageEncryptionSupported()
                && encryptionSettingsStorage.getExternalStorageAction() == StorageEncryptionAction.DECRYPT;
    }

    private boolean isRemovingInternalStoragePolicyRequired() {
        return internalEncryptionManager.isInternalStorageEncryptionSupported()
                && encryptionSettingsStorage.getInternalStorageAction() == StorageEncryptionAction.DECRYPT;
    }
}
