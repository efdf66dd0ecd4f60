/*
 * Provides a storage encryption processor for devices without managed encryption. Both pre-process
 * hooks always return true, and doEncryptionCommon always returns SUCCESS without acting on the
 * storage. Every injected dependency is passed unchanged to BaseStorageEncryptionProcessor, which
 * holds any further behaviour. Together with GenericExternalEncryptionManager, this lets the
 * generic setup finish encryption steps as successful no-ops.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

public class GenericEncyptionProcessor extends BaseStorageEncryptionProcessor {
    @SuppressWarnings("CPD-START")
    @Override

    public boolean preProcessExternalStorage(boolean enable) throws EncryptionException {

        return true;
    }

    @Override
    public boolean preProcessInternalStorage(boolean enable) throws EncryptionException {
        return true;
    }

    @Override
    public FeatureConfigurationStatus doEncryptionCommon(boolean enable, StorageType storageType) throws EncryptionException {
        return FeatureConfigurationStatus.SUCCESS;
    }

    @Inject
    public GenericEncyptionProcessor(ExternalEncryptionManager eem, InternalEncryptionManager iem,
                                     StorageEncryptionSettingsStorage storageEncryptionSettingsStorage, EncryptionPolicyNotificationManager notificationManager,
                                     ExecutionPipeline pendingActionExecutor, FeatureReportService reportService, InstallationStatusNotifier installationStatusNotifier) {
        super(eem, iem, storageEncryptionSettingsStorage, notificationManager, pendingActionExecutor, reportService, installationStatusNotifier);
    }

}
