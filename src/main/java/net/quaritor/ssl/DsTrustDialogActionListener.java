package net.quaritor.ssl;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Certificate listener implementation for Mobicontol DS and Enterprise server.
 * </p>
 */
public class DsTrustDialogActionListener extends BaseTrustDialogActionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(DsTrustDialogActionListener.class);
    private final MessageBus messageBus;
    private final AgentManager agentManager;

    private final RootCertificateManager rootCertificateManager;

    /**
     * Field constructor - injects MessageBus, AgentManager and CertificateManager instances.
     *
     * @param rootCertificateManager this class will need root certificate manager instance to store certificate
     * @param mesBus                 Needed to send connect or un-enroll commands
     * @param agentManager           Needed if agent is working already or not yet configured
     */
    @Inject
    public DsTrustDialogActionListener(final RootCertificateManager rootCertificateManager, final MessageBus mesBus,
                                       final AgentManager agentManager) {
        this.messageBus = mesBus;
        this.agentManager = agentManager;
        this.rootCertificateManager = rootCertificateManager;
    }

    @Override
    protected void notifyOnCertificateAccepted() {
        // While enrollment is pending, accepting sends no connect command.
        if (!this.agentManager.isEnrollmentPending()) {
            this.messageBus.sendMessageSilently(ServiceCommand.CONNECT_SILENT.asMessage());
        }
    }

    @Override
    protected void notifyOnCertificateRejected() {
        // Before configuration has been received, rejecting does nothing. Otherwise the agent is
        // un-enrolled first and settings are requested after that.
        if (this.agentManager.isConfigReceived()) {
            LOGGER.warn("un-enrolling agent now ..");

            // first send un-enroll message
            this.messageBus.sendMessageSilently(ServiceCommand.UNENROLL_AGENT.asMessage());

            // then request settings
            this.messageBus.sendMessageSilently(ServiceCommand.SETTINGS_REQUIRED.asMessage());
        }
    }

    @Override
    protected void storeCertificate(final String certAsHex) {
        // Logs the full hex-encoded certificate at debug level.
        LOGGER.debug("{}", certAsHex);
        // Storing sets the user-trusted flag, which is shared with the App Catalog store.
        rootCertificateManager.storeDsUserTrustedCert(certAsHex);
    }

}
