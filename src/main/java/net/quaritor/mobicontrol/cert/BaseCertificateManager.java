/*
 * Installs, removes and lists device certificates, keeping a metadata store and a raw-data store
 * in step with the credential storage. addCertificate parses the bytes into metadata, settles the
 * alias, and then either syncs the stores for an alias already installed or installs it. When the
 * key store is not usable, or installation fails, the certificate is queued in
 * PendingCertificateStore and an unlock is requested. When the key store is unlocked, a subscribed
 * message submits a task to the executor that replays the queue through addCertificate and reports
 * each result. Subclasses supply removePendingActions and may override hooks such as
 * performCertificateSync.
 */
package net.quaritor.mobicontrol.cert;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;
import net.quaritor.mobicontrol.device.security.KeyStoreState;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains common functionality to manage certificates.
 */

@Subscriber
public abstract class BaseCertificateManager implements CertificateManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseCertificateManager.class);

    /**
     * Supplies the key store state that gates installation, and takes the unlock requests and
     * cancellations issued as the pending queue fills and empties.
     */
    private final KeyStoreLockManager keyStoreLockManager;
    private final CertificateMetadataStorage certificateMetadataStorage;
    private final CertificateDataStorage dataStorage;
    /**
     * Queue of certificates waiting for usable storage, keyed by issuer and serial;
     * addForPendingInstall fills it, installPendingCertificates drains it, and deleteCertificate
     * prunes it.
     */
    private final PendingCertificateStore pendingCertificateStore;
    /**
     * Runs the task submitted by onCredentialStorageUnlocked, so receive returns without waiting
     * for the pending certificates to install.
     */
    private final ExecutorService executorService;
    private final MessageBus messageBus;
    /**
     * Turns a queued PendingCertificate back into CertificateParameters so it can go through
     * addCertificate again.
     */
    private final CertificateParametersProvider certificateParametersProvider;
    private final StringRetriever stringRetriever;
    private final DsMessageMaker dsMessageMaker;
    /**
     * Receives the pending-install status while storage is locked and the per-certificate results
     * after a replay.
     */
    private final FeatureReportService featureReportService;

    /**
     * Protected so subclasses can use it directly as well as through getCredentialStorageManager.
     */
    protected final CredentialStorageManager credentialStorageManager;

    protected BaseCertificateManager(final KeyStoreLockManager keyStoreLockManager,
                                     final CredentialStorageManager credentialStorageManager,
                                     final CertificateMetadataStorage certificateMetadataStorage,
                                     final CertificateDataStorage dataStorage,
                                     final PendingCertificateStore pendingCertificateStore,
                                     final ExecutorService executorService,
                                     final MessageBus messageBus,
                                     final CertificateParametersProvider certificateParametersProvider,
                                     final StringRetriever stringRetriever,
                                     final DsMessageMaker dsMessageMaker,
                                     final FeatureReportService featureReportService) {
        this.keyStoreLockManager = keyStoreLockManager;
        this.credentialStorageManager = credentialStorageManager;
        this.certificateMetadataStorage = certificateMetadataStorage;
        this.dataStorage = dataStorage;
        this.pendingCertificateStore = pendingCertificateStore;
        this.executorService = executorService;
        this.messageBus = messageBus;
        this.certificateParametersProvider = certificateParametersProvider;
        this.stringRetriever = stringRetriever;
        this.dsMessageMaker = dsMessageMaker;
        this.featureReportService = featureReportService;
    }

    protected CredentialStorageManager getCredentialStorageManager() {
        return credentialStorageManager;
    }

    public KeyStoreLockManager getKeyStoreLockManager() {
        return keyStoreLockManager;
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    /**
     * Returns SUCCESS when the alias is already installed. Returns FAILURE when the bytes can't be
     * parsed, or when a PKCS12 certificate meets unusable storage. Returns UNDEFINED when
     * installation failed and the certificate was queued; otherwise it returns whatever the
     * installation call reported.
     */
    @Override
    public FeatureConfigurationStatus addCertificate(CertificateParameters params) {
        final String certPath = params.getCertPath();
        final byte[] data = params.getData();
        final String certPassword = params.getCertPassword();

        LOGGER.debug("begin");

        Optional<CertificateMetadata> certificateMetaData = getCertificateMetaData(data, certPassword);
        // On an absent result, isMetadataPresent has already sent a device error message to the
        // bus.
        if (!isMetadataPresent(certPath, certificateMetaData)) {
            LOGGER.debug("metadata is not present");
            return FeatureConfigurationStatus.FAILURE;
        }

        CertificateMetadata metadata = certificateMetaData.orNull();
        if (metadata == null) {
            LOGGER.warn("No certificate metadata found");
            return FeatureConfigurationStatus.FAILURE;
        }

        CertificateType type = params.getCertType();
        String alias = params.getAlias();

        // With an empty alias, the alias built by CertificateHelper.createAlias is used, e.g. CN
        // "My CA" and serial "0A" give "MyCA0A". A given alias is written into the metadata so the
        // stores record the alias actually installed.
        if (StringUtils.isEmpty(alias)) {
            alias = metadata.getAlias();
        } else {
            metadata.setAlias(alias);
        }

        // Only a declared PKCS12 type, matched by name ignoring case, needs usable storage. In the
        // unusable case the certificate has already been queued and an unlock requested, yet
        // FAILURE is returned.
        if (CertificateType.PKCS12.toString().equalsIgnoreCase(type.toString())
                && !isCredentialStorageUsable(data, type, certPassword, metadata, alias)) {
            LOGGER.debug("credential storage is not usable");
            return FeatureConfigurationStatus.FAILURE;
        }

        // An installed alias is not reinstalled; the stores only gain a record if none exists for
        // its issuer and serial.
        if (isCertificateInstalled(alias)) {
            LOGGER.debug("certificate already installed");
            synchronizeTrustStores(data, certPassword, metadata);
            return FeatureConfigurationStatus.SUCCESS;
        }

        // The type is worked out again from the bytes: PKCS12 if they load as a PKCS12 key store
        // with the password, otherwise CERT. Installation uses this type, while the pending queue
        // below keeps the declared one.
        final CertificateType correctedType = CertificateHelper.getCertificateType(data, certPassword);
        if (correctedType != type) {
            LOGGER.warn("Corrected Certificate type to {}", correctedType);
        }

        FeatureConfigurationStatus status = doCertificateInstallation(certPath, data, correctedType, certPassword, metadata, alias);
        LOGGER.debug("certificate installation result: {}", status);

        // UNDEFINED tells installCertificates that the certificate went back into the queue, so no
        // result is reported for it yet.
        if (status == FeatureConfigurationStatus.FAILURE) {
            addForPendingInstall(data, type, certPassword, metadata, alias);
            return FeatureConfigurationStatus.UNDEFINED;
        } else {
            // A successful install may have been the last queued one, so pending actions are
            // removed once the queue is empty.
            removePendingActionIfAllHaveBeenInstalled();
        }

        return status;
    }

    @Override
    public boolean deleteCertificate(final String issuer, final String serialNumber, final boolean removeCertAndKey) {
        LOGGER.debug("Issuer: {}, SN: {}", issuer, serialNumber);

        // Queued copies are dropped first so a later unlock does not reinstall a deleted
        // certificate; an emptied queue also cancels the outstanding unlock request.
        pendingCertificateStore.removeAllPendingCertificates(issuer, serialNumber);
        if (pendingCertificateStore.getPendingCertificates().isEmpty()) {
            keyStoreLockManager.cancelUnlock();
            removePendingActions();
        }

        try {
            final CertificateMetadata certificateMetadata =
                    certificateMetadataStorage.findCertificate(issuer, serialNumber);
            // No metadata record counts as success, since there is nothing left to delete.
            if (certificateMetadata == null) {
                LOGGER.warn("Nothing to delete cert[{}]", serialNumber);
                return true;
            }
            return removeCertificateOptional(certificateMetadata, removeCertAndKey);
        } catch (final Exception ex) {
            LOGGER.error("General error in deleting CERT", ex);
            return false;
        }
    }

    protected boolean removeCertificateOptional(CertificateMetadata certificateMetadata, final boolean removeCertAndKey) {
        boolean success = true;
        String alias = certificateMetadata.getAlias();

        // Both removal calls always run, one with each flag value, and success needs only one of
        // them to return true.
        boolean certRemoved = credentialStorageManager.removeCertificate(alias, true);
        boolean keyRemoved = credentialStorageManager.removeCertificate(alias, false);

        success = keyRemoved || certRemoved;

        // With removeCertAndKey false, the metadata record is kept, so listCertificates still
        // returns the certificate.
        if (success && removeCertAndKey) {
            certificateMetadataStorage.removeCertificate(certificateMetadata);
            LOGGER.info("Certificate [{}] deleted from device and DB storage", certificateMetadata.getAlias());
        } else if (success) {
            LOGGER.info("Certificate [{}] deleted from device storage, but still available in DB", certificateMetadata.getAlias());
        } else {
            LOGGER.error("Failed to delete certificate [{}]", certificateMetadata.getAlias());
        }

        return success;
    }

    /**
     * Always deletes the metadata record too; certificateAlias is only used for logging.
     */
    protected boolean removeCertificate(final String certificateAlias, final CertificateMetadata certificateMetadata) {
        final boolean result = removeCertificateOptional(certificateMetadata, true);
        if(result)
        {
            LOGGER.info("Certificate deleted [{}] from storage", certificateAlias);
        }
        return result;
    }

    @Override
    public List<CertificateMetadata> listCertificates() {
        // Lists what was recorded in metadata storage, not what the credential storage currently
        // holds.
        return certificateMetadataStorage.getCertificates();
    }

    private void removePendingActionIfAllHaveBeenInstalled() {
        if (pendingCertificateStore.getPendingCertificates().isEmpty()) {
            LOGGER.warn("Remove Zombie pending action");
            removePendingActions();
        }
    }

    protected boolean isCertificateInstalled(final String alias) {
        return credentialStorageManager.isCertificateInstalled(alias);
    }

    /**
     * Besides answering, it queues the certificate and requests an unlock when the state is
     * anything but USABLE.
     */
    protected boolean isCredentialStorageUsable(final byte[] data, final CertificateType type, final String certPassword, final CertificateMetadata metadata, final String alias) {
        final KeyStoreState state = keyStoreLockManager.getKeyStoreState();
        if (state != KeyStoreState.USABLE) {
            LOGGER.warn("Certificate storage is unusable. State[{}]", state);
            addForPendingInstall(data, type, certPassword, metadata, alias);
            return false;
        }

        return true;
    }

    protected boolean isMetadataPresent(final String certPath, final Optional<CertificateMetadata> certificateMetaData) {
        if (!certificateMetaData.isPresent()) {
            LOGGER.warn("Cannot read X509 certificate from raw data, probably it is CERT, \n constructed alias from CERT name as {}",
                    certPath);
            // The device error text is the CERTIFICATE_INSTALL_FAIL string formatted with the
            // UNKNOWN string followed by the path in braces, e.g. "{certs/a.cer}".
            messageBus.sendMessageSilently(dsMessageMaker.make(
                    stringRetriever.getSystemString(SystemString.CERTIFICATE_INSTALL_FAIL,
                            stringRetriever.getSystemString(SystemString.UNKNOWN) + " {" + certPath + '}'),
                    McEvent.DEVICE_ERROR, LogLevel.ERROR));
            return false;
        }

        return true;
    }

    protected void synchronizeTrustStores(final byte[] data, final String password, final CertificateMetadata metadata) {
        LOGGER.warn("Certificate already installed, performing CERT sync ..");
        performCertificateStorageSync(metadata, data, password);
        // Hook that does nothing unless a subclass overrides performCertificateSync.
        performCertificateSync();
    }

    private void performCertificateStorageSync(CertificateMetadata metadata, byte[] data, String password) {
        String commonName = CertificateHelper.getCommonName(metadata.getIssuerDN());
        String serialNumber = metadata.getSerialNumber();

        // Looks up by the issuer's CN and the serial, and adds the record and data only when
        // absent, so repeated adds of an installed certificate create no duplicates.
        if (certificateMetadataStorage.findCertificate(commonName, serialNumber) == null) {
            certificateMetadataStorage.addCertificate(metadata);
            dataStorage.storeData(metadata, data, password);
        }
    }

    protected Optional<CertificateMetadata> getCertificateMetaData(byte[] rawCertificate, String certificatePassword) {
        return CertificateHelper.fromRawData(rawCertificate, certificatePassword);
    }

    protected FeatureConfigurationStatus doCertificateInstallation(final String certPath, final byte[] data, final CertificateType type, final String certPassword, final CertificateMetadata metadata, final String alias) {
        return doCertificateInstallation(data, type, certPassword, metadata, alias);
    }

    /**
     * Metadata and data are stored only after the credential storage reports SUCCESS, and only
     * then is device info sent.
     */
    protected FeatureConfigurationStatus doCertificateInstallation(final byte[] data, final CertificateType type, final String certPassword, final CertificateMetadata metadata, final String alias) {
        final FeatureConfigurationStatus result = credentialStorageManager.installCertificate(alias, data, type, certPassword);
        if (result == FeatureConfigurationStatus.SUCCESS) {
            certificateMetadataStorage.addCertificate(metadata);
            dataStorage.storeData(metadata, data, certPassword);
            notifySuccessfulInstallation();
        } else {
            LOGGER.warn("installCertificate failed");
        }
        return result;
    }

    protected void notifySuccessfulInstallation() {
        LOGGER.warn("Sending device info");
        // Asks the service to send device info once a certificate has been installed.
        messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
    }

    @Override
    public void installPendingCertificates() {
        LOGGER.debug("installing pending certificates");

        final List<PendingCertificateStore.PendingCertificate> pendingCertificates = pendingCertificateStore.getPendingCertificates();

        final KeyStoreState state = keyStoreLockManager.getKeyStoreState();
        if (state == KeyStoreState.USABLE) {
            // Once storage is usable, any earlier unlock request is no longer needed.
            keyStoreLockManager.cancelUnlock();

            if (!pendingCertificates.isEmpty()) {
                // The queue is copied and cleared before replay. addCertificate can queue a
                // failing certificate again, and with the old entry still present
                // findPendingCertificate would skip adding it, and the later clear would lose it.
                final List<PendingCertificateStore.PendingCertificate> toInstall = new ArrayList<>(pendingCertificates);
                pendingCertificateStore.clearPendingCertificates();
                LOGGER.warn("Cleared pending CERTs ..");
                installCertificates(toInstall);
            }

            return;
        }

        // With locked storage and a non-empty queue, the pending status is updated and an unlock
        // requested; an empty queue does nothing.
        if (!pendingCertificates.isEmpty()) {
            LOGGER.warn("Cannot install pending CERTs, storage status={}", state);
            featureReportService.updatePendingInstallStatus(FeatureReport.builder(PayloadType.CERTIFICATE).build());
            LOGGER.debug("Requesting storage unlock ..");
            keyStoreLockManager.requestUnlock(false);
        }
    }

    /**
     * Each entry goes through addCertificate. FAILURE also sends a device error naming the alias.
     * Every result except UNDEFINED is reported immediately under an alias derived from the data
     * and password, while re-queued entries wait for the next unlock.
     */
    private void installCertificates(final List<PendingCertificateStore.PendingCertificate> pendingCertificates) {
        LOGGER.debug("Installing pending CERTs, count={}", pendingCertificates.size());
        for (final PendingCertificateStore.PendingCertificate pendingCertificate : pendingCertificates) {
            final CertificateParameters params = certificateParametersProvider.get(pendingCertificate);
            final FeatureConfigurationStatus result = addCertificate(params);
            if (result == FeatureConfigurationStatus.FAILURE) {
                LOGGER.error("Failed to install certificate with alias '{}'", pendingCertificate.getAlias());
                messageBus.sendMessageSilently(dsMessageMaker.make(
                        stringRetriever.getSystemString(SystemString.CERTIFICATE_INSTALL_FAIL, pendingCertificate.getAlias()),
                        McEvent.DEVICE_ERROR, LogLevel.ERROR));
            }

            if (result != FeatureConfigurationStatus.UNDEFINED) {
                final String alias = DefaultCertificateProcessor.createAlias(params.getData(), params.getCertPassword());
                final FeatureReport rawReport = FeatureReport
                        .builder(PayloadType.CERTIFICATE)
                        .withParam(alias)
                        .withStatus(result)
                        .build();

                featureReportService.reportImmediately(rawReport, true);
            }
        }
    }

    private void addForPendingInstall(byte[] data, CertificateType type, String password, CertificateMetadata metadata, String alias) {
        // Queues under the issuer's CN and the metadata serial, with no second or third data and
        // display mode "silent".
        addForPendingInstall(data, type, password,
                CertificateHelper.getCommonName(metadata.getIssuerDN()), metadata.getSerialNumber(), alias, null, null, "silent");
    }

    protected void addForPendingInstall(byte[] data,
                                        CertificateType type,
                                        String password,
                                        String issuer,
                                        String serial,
                                        String alias,
                                        byte[] data2,
                                        byte[] data3,
                                        String displayMode) {
        final Optional<PendingCertificateStore.PendingCertificate> optionalCertificate = pendingCertificateStore.findPendingCertificate(issuer, serial);
        // An entry with the same issuer and serial stays as it is; the new data and alias are not
        // stored.
        if (optionalCertificate.isPresent()) {
            LOGGER.info("Certificate '{}-{}' is already in pending storage", issuer, serial);
        } else {
            LOGGER.info("Storing cert '{}-{}' for later installation", issuer, serial);
            pendingCertificateStore.addPendingCertificate(issuer, serial, data, type, password, alias, data2, data3, displayMode);
        }

        // Runs even when the entry was already queued, so each call with locked storage updates
        // the pending status and requests an unlock again.
        final KeyStoreState state = keyStoreLockManager.getKeyStoreState();
        if (state != KeyStoreState.USABLE) {
            featureReportService.updatePendingInstallStatus(FeatureReport.builder(PayloadType.CERTIFICATE).build());
            LOGGER.warn("Requesting credential storage to be unlocked!");
            keyStoreLockManager.requestUnlock(false);
        }
    }

    @Subscribe({ @To("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"),
            @To("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
            @To("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET") })
    public void receive(Message message) {
        LOGGER.debug("Got message: {}", message);
        // Acts only when the key store reports unlocked; otherwise the message is ignored until
        // the next one arrives.
        if (getKeyStoreLockManager().isKeyStoreUnlocked()) onCredentialStorageUnlocked();
    }

    protected void onCredentialStorageUnlocked() {
        // Pending actions are removed before the replay, which may queue certificates again and
        // request a fresh unlock.
        executorService.submit(() -> {
            removePendingActions();
            installPendingCertificates();
        });
    }

    protected void performCertificateSync() {
    }

    /**
     * Called whenever the pending queue is found empty after a deletion or an install, and at the
     * start of each unlock-triggered replay.
     */
    protected abstract void removePendingActions();

}
