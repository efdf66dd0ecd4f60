/*
 * Trust manager that does not let a failed server check propagate. It runs the delegated check,
 * and if that throws a CertificateException, it logs the failure and sends an error notification
 * through CommMessageSender instead of rethrowing. The notification carries the exception text and
 * the device's Android ID.
 */
package net.quaritor.tls;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import net.quaritor.comm.CommMessageSender;
import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.ConnectionHandler;
import net.quaritor.comm.McEvent;
import net.quaritor.comm.NotifyType;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.ssl.DelegatingTrustChecker;
import net.quaritor.ssl.DelegatingX509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissiveWithNotifyMessageTrustManager extends DelegatingX509TrustManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PermissiveWithNotifyMessageTrustManager.class);

    private final HardwareInfo hardwareInfo;
    private final CommMessageSender commMessageSender;

    /**
     * @param strategy           DelegatingTrustChecker
     * @param host               host FQDN
     * @param connectionHandlers not null collection of {@link net.quaritor.comm.ConnectionHandler}
     * @param hardwareInfo
     * @param commMessageSender
     */
    public PermissiveWithNotifyMessageTrustManager(DelegatingTrustChecker strategy, String host, Set<ConnectionHandler> connectionHandlers,
                                                   HardwareInfo hardwareInfo, CommMessageSender commMessageSender) {
        super(strategy, host, connectionHandlers);
        this.hardwareInfo = hardwareInfo;
        this.commMessageSender = commMessageSender;
    }

    /**
     * Declares no throws clause, so a certificate failure from the delegated check never reaches
     * the caller, and the handshake is not stopped by this manager.
     */
    @Override
    public void checkServerTrusted(final X509Certificate[] certificates, final String authType) {
        try {
            super.checkServerTrusted(certificates, authType);
        } catch (CertificateException e) {
            LOGGER.warn("failed to checkServerTrusted", e);
            // The exception's toString, its class name plus message, becomes the notification
            // text.
            sendNotification(e.toString());
        }
    }

    private void sendNotification(final String message) {
        // Built as a DEVICE_ERROR event for the event log at ERROR level, with the level converted
        // to the int form the constructor takes.
        CommNotifyMsg commNotifyMsg = new CommNotifyMsg(message, hardwareInfo.getAndroidDeviceId(),
                McEvent.DEVICE_ERROR, NotifyType.EVENT_LOG, LogLevel.ERROR.toInt());
        // setNotify is called on every notification before it is sent.
        commNotifyMsg.setNotify();
        commMessageSender.sendMessage(commNotifyMsg);
    }
}
