/*
 * Reacts to the outcome of a certificate trust prompt defined by BaseTrustDialogActionListener.
 * The accepted certificate is stored through RootCertificateManager as an app catalog user-trusted
 * certificate. Acceptance then sends a feature report update over the message bus so profiles
 * reload, while rejection only logs. When each of these hooks runs is decided by the base class.
 */
package net.quaritor.ssl;

import javax.inject.Inject;

import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SspTrustDialogActionListener extends BaseTrustDialogActionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(SspTrustDialogActionListener.class);
    private final RootCertificateManager rootCertificateManager;
    private final MessageBus messageBus;

    @Inject
    public SspTrustDialogActionListener(RootCertificateManager rootCertificateManager, MessageBus messageBus) {
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
    }

    @Override
    protected void notifyOnCertificateAccepted() {
        //Request a feature report update to reload all profiles
        LOGGER.debug("Accepted certificate, reloading profiles");
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.FEATURE_REPORT_UPDATE");
    }

    @Override
    protected void notifyOnCertificateRejected() {
        //There is nothing to do here
        LOGGER.debug("Rejected certificate");
    }

    @Override
    protected void storeCertificate(String rootCaCertificate) {
        rootCertificateManager.storeAppCatalogUserTrustedCert(rootCaCertificate);
    }
}
