/*
 * Builds the X509TrustManager for a connection to a host according to a TrustManagerStrategy. The
 * two permissive strategies get managers that accept chains; the others get a
 * DelegatingX509TrustManager over the checker that ServiceLocator gives for the TLS settings. Each
 * manager gets a connection handler whose certificate-error callback shows the trust dialog. The
 * dialog's answer goes to a listener chosen from the strategy and the migration state. create
 * picks the checker and listener, and createTrustManager picks the manager class.
 */
package net.quaritor.tls;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.inject.Inject;
import javax.net.ssl.X509TrustManager;

import net.quaritor.comm.CommMessageSender;
import net.quaritor.comm.ConnectionHandler;
import net.quaritor.comm.ServiceLocator;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.restfulmigration.RestfulMigrationState;
import net.quaritor.ssl.AppCatalogTrustDialogActionListener;
import net.quaritor.ssl.CertVerifier;
import net.quaritor.ssl.DelegatingTrustChecker;
import net.quaritor.ssl.DelegatingX509TrustManager;
import net.quaritor.ssl.DsTrustDialogActionListener;
import net.quaritor.ssl.PermissiveTrustManager;
import net.quaritor.ssl.SspTrustDialogActionListener;
import net.quaritor.ssl.TrustDialogActionListener;
import net.quaritor.ssl.TrustDialogManager;
import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the trust manager of an HTTPS connection for a host and a {@link TrustManagerStrategy}. A chain that
 * the agent's stores do not trust is offered to the user through the trust dialog, whose answer goes to the
 * listener of the strategy's server.
 */
public class TrustManagerProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(TrustManagerProvider.class);

    private final MobiControlTlsSettingsProvider settingsProvider;
    private final TrustDialogManager trustDialogManager;
    private final HardwareInfo hardwareInfo;
    private final CommMessageSender commMessageSender;
    private final AppCatalogTrustDialogActionListener appCatalogTrustDialogActionListener;
    private final SspTrustDialogActionListener sspTrustDialogActionListener;
    private final DsTrustDialogActionListener dsTrustDialogActionListener;
    private final RestfulMigrationState migrationState;

    @Inject
    public TrustManagerProvider(MobiControlTlsSettingsProvider settingsProvider,
                                TrustDialogManager trustDialogManager,
                                HardwareInfo hardwareInfo,
                                CommMessageSender commMessageSender,
                                AppCatalogTrustDialogActionListener appCatalogTrustDialogActionListener,
                                SspTrustDialogActionListener sspTrustDialogActionListener,
                                DsTrustDialogActionListener dsTrustDialogActionListener,
                                RestfulMigrationState migrationState) {
        this.settingsProvider = settingsProvider;
        this.trustDialogManager = trustDialogManager;
        this.hardwareInfo = hardwareInfo;
        this.commMessageSender = commMessageSender;
        this.appCatalogTrustDialogActionListener = appCatalogTrustDialogActionListener;
        this.sspTrustDialogActionListener = sspTrustDialogActionListener;
        this.dsTrustDialogActionListener = dsTrustDialogActionListener;
        this.migrationState = migrationState;
    }

    public X509TrustManager create(final String host, final TrustManagerStrategy strategy) {
        // The checker comes from the process-wide ServiceLocator for these TLS settings and is
        // fetched again on each create call.
        final DelegatingTrustChecker trustChecker = ServiceLocator.INSTANCE.getDelegatingTrustChecker(settingsProvider);
        // The listener is chosen when the manager is built, so a migration that starts or ends
        // later does not change where this manager's dialog answers go.
        return createTrustManager(trustChecker, host, new TrustDialogConnectionHandler(listenerFor(strategy)), strategy);
    }

    protected X509TrustManager createTrustManager(DelegatingTrustChecker trustChecker, String host,
                                                  ConnectionHandler connectionHandler, TrustManagerStrategy strategy) {
        // UNIFIED and APP_CATALOG both take the default branch. Here they differ only in the
        // listener that create gave the connection handler.
        switch (strategy) {
            case PERMISSIVE:
                // The checker, host and handler are not used, so this strategy never shows a trust
                // dialog.
                return new PermissiveTrustManager();
            case PERMISSIVE_WITH_NOTIFY_MESSAGE:
                // Besides the checker, host and handler, this manager gets the hardware info and
                // message sender that the plain delegating manager does not.
                return new PermissiveWithNotifyMessageTrustManager(trustChecker, host,
                        Collections.singleton(connectionHandler), hardwareInfo, commMessageSender);
            default:
                // The set has a single element, so this connection's dialog handler is the only
                // one told about a failing chain.
                return new DelegatingX509TrustManager(trustChecker, host, Collections.singleton(connectionHandler));
        }
    }

    /**
     * The app catalogue has its own listener; the deployment server's is the self-service portal's while a
     * migration to the REST server is in progress.
     */
    private TrustDialogActionListener listenerFor(final TrustManagerStrategy strategy) {
        // Example: APP_CATALOG always answers to the app-catalogue listener. Any other strategy
        // answers to the SSP listener during a migration and to the DS listener otherwise.
        if (strategy == TrustManagerStrategy.APP_CATALOG) {
            return appCatalogTrustDialogActionListener;
        }
        return migrationState.isMigrationInProgress() ? sspTrustDialogActionListener : dsTrustDialogActionListener;
    }

    /**
     * An inner, non-static class, so it can reach the outer trustDialogManager. One is made per
     * create call, bound to the chosen listener.
     */
    private final class TrustDialogConnectionHandler implements ConnectionHandler {
        private final TrustDialogActionListener listener;

        private TrustDialogConnectionHandler(final TrustDialogActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCertificateError(CertificateException e, X509Certificate[] chain, String authType, String hostName) {
            LOGGER.debug("Untrusted certificate from {}", hostName, e);
            // A new CertVerifier is made for each error, for the dialog to judge the chain's
            // dates. The exception is only logged; the chain and host go to the dialog.
            trustDialogManager.displayDialog(new CertVerifier(), chain, hostName, listener);
        }
    }
}
