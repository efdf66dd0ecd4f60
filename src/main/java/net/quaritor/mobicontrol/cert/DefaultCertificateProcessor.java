/*
 * Handles certificate install and delete requests by passing them to a CertificateManager and
 * recording each outcome twice: as a CERTIFICATE feature report keyed by payload id and alias, and
 * as a PAYLOAD installation status notification. An install first writes a report with no status.
 * Once the manager answers, that report is replaced with success or failure, unless the manager
 * returns UNDEFINED. On the agent wipe message it deletes the manager's MANAGED certificates and
 * then clears the stored certificate data.
 */
package net.quaritor.mobicontrol.cert;

import com.google.inject.Inject;

import java.security.cert.X509Certificate;
import java.util.List;

import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier;
import net.quaritor.mobicontrol.installconfig.InstallationType;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.processor.PayloadIdSource;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.PayloadType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class DefaultCertificateProcessor implements CertificateProcessor {
    /**
     * Passed as the removeFromDb argument on every delete issued from this class.
     */
    private static final boolean REMOVE_FROM_DB = true;
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCertificateProcessor.class);

    private final CertificateManager certificateManager;
    private final CertificateDataStorage certificateDataStorage;
    private final FeatureReportService featureReportService;
    protected final InstallationStatusNotifier installationStatusNotifier;

    @Inject
    public DefaultCertificateProcessor(
            CertificateManager certificateManager,
            CertificateDataStorage certificateDataStorage,
            FeatureReportService featureReportService,
            InstallationStatusNotifier installationStatusNotifier) {
        this.certificateManager = certificateManager;
        this.certificateDataStorage = certificateDataStorage;
        this.featureReportService = featureReportService;
        this.installationStatusNotifier = installationStatusNotifier;
    }

    @Override
    public FeatureConfigurationStatus addCertificate(CertificateParameters params) {
        // Derived from the certificate bytes and password. It is null when the data does not yield
        // an X509 certificate, and the reports below then carry a null param.
        final String certAlias = createAlias(params.getData(), params.getCertPassword());
        // Written before the manager is called, so the payload already has an entry. The result
        // later overwrites it through the same addOrUpdate call.
        featureReportService.addOrUpdateReport(FeatureReport.builder(PayloadType.CERTIFICATE)
                .withPayloadIdSource(params)
                .withParam(certAlias)
                .build());

        FeatureConfigurationStatus status;
        try {
            status = certificateManager.addCertificate(params);
        } catch (SecurityException e) {
            status = FeatureConfigurationStatus.FAILURE;
            LOGGER.error("Failed to install {} certificate from {}", params.getCertType(), params.getCertPath(), e);
        }

        // UNDEFINED leaves the status-less report in place and sends no notification. Any other
        // status except SUCCESS is reported as false.
        if (status != FeatureConfigurationStatus.UNDEFINED) {
            reportFeatureResult(params, certAlias, status == FeatureConfigurationStatus.SUCCESS);
        }
        return status;
    }

    @Override
    public boolean deleteCertificate(CertificateParameters params) {
        final String issuer = params.getIssuerCn();
        final String serial = params.getSerialNumber();
        // For deletion the alias is built from issuer CN and serial number, not from certificate
        // bytes. Unlike installs, the result is always reported.
        final String certAlias = createAlias(issuer, serial);
        final boolean isSuccess = certificateManager.deleteCertificate(issuer, serial, REMOVE_FROM_DB);
        reportFeatureResult(params, certAlias, isSuccess);
        return isSuccess;
    }

    @Override
    public List<CertificateMetadata> listCertificates() {
        return certificateManager.listCertificates();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        LOGGER.debug("Call");
        List<CertificateMetadata> certs = certificateManager.listCertificates();

        // A null list is tolerated, and the data storage is cleared either way.
        if (certs != null) {
            for (CertificateMetadata cert : certs) {
                // remove imported certificates only
                if (cert.getOrigin() == Origin.MANAGED) {
                    certificateManager.deleteCertificate(cert.getIssuerDN(), cert.getSerialNumber(), REMOVE_FROM_DB);
                }
            }
        }

        // reset stored certificate data
        certificateDataStorage.clear();
    }

    /**
     * Overwrites the CERTIFICATE report for the payload with SUCCESS or FAILURE, then sends the
     * same boolean as a PAYLOAD installation status for that payload id.
     */
    protected void reportFeatureResult(PayloadIdSource source, String certAlias, boolean status) {
        featureReportService.addOrUpdateReport(FeatureReport.builder(PayloadType.CERTIFICATE)
                .withPayloadIdSource(source)
                .withParam(certAlias)
                .withStatus(status ? FeatureConfigurationStatus.SUCCESS : FeatureConfigurationStatus.FAILURE)
                .build());
        installationStatusNotifier.send(InstallationType.PAYLOAD, source.getPayloadId(), status);
    }

    /**
     * Returns null instead of throwing when the parsed object is not an X509Certificate. This
     * includes a null result from getCertificate, because instanceof is false for null.
     */
    protected static String createAlias(byte[] data, String password) {
        String certAlias = null;
        final java.security.cert.Certificate certificate = CertificateHelper.getCertificate(data, password);
        if (certificate instanceof X509Certificate) {
            certAlias = CertificateHelper.createAliasForIssuer((X509Certificate) certificate);
        }
        return certAlias;
    }

    protected static String createAlias(String issuerCn, String serialNumber) {
        return CertificateHelper.createAlias(issuerCn, serialNumber);
    }

}
