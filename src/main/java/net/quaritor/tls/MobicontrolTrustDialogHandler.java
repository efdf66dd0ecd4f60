/*
 * Reacts to certificate validation failures by deciding whether to show the trust dialog. It reads
 * the TLS mode bits and gathers the enterprise and MobiControl user-trusted stores those bits
 * enable. It then asks the TrustDialogManager to display a dialog, with the deployment server
 * action listener, when none of those stores holds a certificate or when the chain's validity time
 * is wrong.
 */
package net.quaritor.tls;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.comm.ConnectionHandler;
import net.quaritor.ssl.CertVerifier;
import net.quaritor.ssl.DsTrustDialogActionListener;
import net.quaritor.ssl.RootCertificateStorage;
import net.quaritor.ssl.TrustDialogActionListener;
import net.quaritor.ssl.TrustDialogManager;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlPKI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trust dialog handler for Mobicontrol connections
 */
public class MobicontrolTrustDialogHandler implements ConnectionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(MobicontrolTrustDialogHandler.class);

    private final TrustDialogManager trustDialogManager;

    private final CertificateStore enterpriseUserTrustedKeyStore;
    private final CertificateStore mobiControlUserTrustedKeyStore;
    private final RootCertificateStorage rootCertificateStorage;

    /**
     * The injected deployment server listener, passed to every dialog this handler opens.
     */
    private final TrustDialogActionListener listener;

    /**
     * @param trustDialogManager             - Manager to be used for trust dialog handling
     * @param enterpriseUserTrustedKeyStore  - keystore containing all the enterprise certificates accepted by the user in the past.
     * @param mobiControlUserTrustedKeyStore - keystore containing all the MobiControl certificates accepted by the user in the past.
     * @param listener           - Listener for actions on trust dialog.
     */
    @Inject
    public MobicontrolTrustDialogHandler(TrustDialogManager trustDialogManager,
                                         @EnterprisePKI CertificateStore enterpriseUserTrustedKeyStore,
                                         @MobiControlPKI CertificateStore mobiControlUserTrustedKeyStore,
                                         RootCertificateStorage rootCertificateStorage,
                                         DsTrustDialogActionListener listener) {

        this.trustDialogManager = trustDialogManager;
        this.enterpriseUserTrustedKeyStore = enterpriseUserTrustedKeyStore;
        this.mobiControlUserTrustedKeyStore = mobiControlUserTrustedKeyStore;
        this.rootCertificateStorage = rootCertificateStorage;
        this.listener = listener;
    }

    @Override
    public void onCertificateError(CertificateException ce, X509Certificate[] chain, String authType, String host) {
        // we also have to check whether enterprise KeyStore is empty
        int tlsMode = rootCertificateStorage.getTlsMode();

        // Uses the same mode bits as MobiControlTlsSettingsProvider, but only for the enterprise
        // and MobiControl stores; the deployment server and app catalog stores are not considered
        // here.
        List<CertificateStore> certStores = new ArrayList<>();

        if ((tlsMode & MobiControlTlsSettingsProvider.TLS_MODE_ENTERPRISE) != 0)
            certStores.add(enterpriseUserTrustedKeyStore);

        if ((tlsMode & MobiControlTlsSettingsProvider.TLS_MODE_MOBICONTROL) != 0)
            certStores.add(mobiControlUserTrustedKeyStore);

        // If the mode enables neither store, the list is empty, hasCerts stays false and the
        // dialog is shown.
        boolean hasCerts = false;
        for (CertificateStore certStore : certStores)
            if (certStore.size() > 0) {
                hasCerts = true;
                break;
            }

        // A new verifier is created for each error and handed to the dialog manager along with the
        // chain.
        CertVerifier certVerifier = new CertVerifier();
        // Either time check reporting a problem is enough; the two are joined with a short-circuit
        // OR.
        boolean isCertTimeIncorrect = certVerifier.isCertificateChainTimeInvalid(chain) ||
                certVerifier.isCertificateChainExpired(chain);

        // When user-trusted certificates already exist and the chain's times are fine, no dialog
        // is shown and nothing further is done.
        if (!hasCerts || isCertTimeIncorrect) {
            LOGGER.debug("hasCerts={} isCertTimeIncorrect={}", hasCerts, isCertTimeIncorrect);
            trustDialogManager.displayDialog(certVerifier, chain, host, listener);
        }
    }
}
