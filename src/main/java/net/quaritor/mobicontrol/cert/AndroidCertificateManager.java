package net.quaritor.mobicontrol.cert;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.strings.StringRetriever;

import java.util.concurrent.ExecutorService;

/**
 * Certificates in the device's credential storage; a key pair that arrives while credential storage is locked
 * waits in the pending store until it is unlocked. The unlock request is the key store lock manager's own
 * notification, so there is no pending action to remove here.
 */
@Subscriber
public class AndroidCertificateManager extends BaseCertificateManager {

    @Inject
    public AndroidCertificateManager(final KeyStoreLockManager keyStoreLockManager,
                                     final CredentialStorageManager credentialStorageManager,
                                     final CertificateMetadataStorage certificateMetadataStorage,
                                     final CertificateDataStorage dataStorage,
                                     final PendingCertificateStore pendingCertificateStore,
                                     @Pipeline final ExecutorService executorService,
                                     final MessageBus messageBus,
                                     final CertificateParametersProvider certificateParametersProvider,
                                     final StringRetriever stringRetriever,
                                     final DsMessageMaker dsMessageMaker,
                                     final FeatureReportService featureReportService) {
        super(keyStoreLockManager, credentialStorageManager, certificateMetadataStorage, dataStorage,
                pendingCertificateStore, executorService, messageBus, certificateParametersProvider, stringRetriever,
                dsMessageMaker, featureReportService);
    }

    @Override
    protected void removePendingActions() {
        // nothing raised besides the unlock notification, which BaseCertificateManager cancels
    }
}
