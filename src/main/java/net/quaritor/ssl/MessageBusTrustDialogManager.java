package net.quaritor.ssl;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.security.cert.X509Certificate;

/**
 * The agent has no screen of its own for the trust question: the question goes out on the bus, with the host,
 * the certificate's subject and issuer and whether its dates are wrong, for a user interface to show. No answer
 * is given here, so the connection stays refused until the certificate is trusted.
 */
public class MessageBusTrustDialogManager implements TrustDialogManager {
    public static final String TRUST_DIALOG = "net.quaritor.mobicontrol.ssl.TRUST_DIALOG";
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageBusTrustDialogManager.class);

    private final MessageBus messageBus;

    @Inject
    public MessageBusTrustDialogManager(final MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public void displayDialog(final CertVerifier certVerifier, final X509Certificate[] chain, final String host,
                              final TrustDialogActionListener listener) {
        LOGGER.warn("Untrusted certificate from {}", host);
        final MessageData data = new MessageData();
        data.putString("host", host);
        if (chain.length > 0) {
            data.putString("subject", chain[0].getSubjectX500Principal().getName());
            data.putString("issuer", chain[0].getIssuerX500Principal().getName());
        }
        data.putBoolean("timeInvalid", certVerifier.isCertificateChainTimeInvalid(chain) || certVerifier.isCertificateChainExpired(chain));
        messageBus.sendMessageSilently(Message.forDestinationAndData(TRUST_DIALOG, data));
    }
}
