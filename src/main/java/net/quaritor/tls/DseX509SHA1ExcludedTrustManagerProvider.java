/*
 * Supplies trust managers for TLS connections, swapping in the SHA-1-rejecting
 * DseX509SHA1ExcludedTrustManager when the strategy is UNIFIED. Every constructor dependency
 * except the root certificate storage goes straight to the base TrustManagerProvider. The storage
 * is kept here because the base constructor is not given it, and the SHA-1 manager needs it for
 * its fallback root lookup.
 */
package net.quaritor.tls;

import java.util.Collections;

import javax.inject.Inject;
import javax.net.ssl.X509TrustManager;

import net.quaritor.comm.CommMessageSender;
import net.quaritor.comm.ConnectionHandler;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.restfulmigration.RestfulMigrationState;
import net.quaritor.ssl.AppCatalogTrustDialogActionListener;
import net.quaritor.ssl.DelegatingTrustChecker;
import net.quaritor.ssl.DsTrustDialogActionListener;
import net.quaritor.ssl.RootCertificateStorage;
import net.quaritor.ssl.SspTrustDialogActionListener;
import net.quaritor.ssl.TrustDialogManager;
import net.quaritor.ssl.TrustManagerStrategy;

public class DseX509SHA1ExcludedTrustManagerProvider extends TrustManagerProvider {

    /**
     * Package-private and set once in the constructor; handed to every
     * DseX509SHA1ExcludedTrustManager this provider creates.
     */
    RootCertificateStorage rootCertificateStorage;

    @Inject
    public DseX509SHA1ExcludedTrustManagerProvider(MobiControlTlsSettingsProvider settingsProvider,
                                                   TrustDialogManager trustDialogManager,
                                                   HardwareInfo hardwareInfo,
                                                   CommMessageSender commMessageSender,
                                                   AppCatalogTrustDialogActionListener appCatalogTrustDialogActionListener,
                                                   SspTrustDialogActionListener sspTrustDialogActionListener, DsTrustDialogActionListener dsTrustDialogActionListener,
                                                   RootCertificateStorage rootCertificateStorage,
                                                   RestfulMigrationState migrationState) {
        super(settingsProvider, trustDialogManager, hardwareInfo, commMessageSender, appCatalogTrustDialogActionListener, sspTrustDialogActionListener, dsTrustDialogActionListener, migrationState);
        this.rootCertificateStorage = rootCertificateStorage;
    }

    @Override
    protected X509TrustManager createTrustManager(DelegatingTrustChecker trustChecker, String host, ConnectionHandler connectionHandler, TrustManagerStrategy strategy) {
        // Only UNIFIED gets the SHA-1 check; every other strategy keeps whatever trust manager the
        // base class builds.
        if (strategy == TrustManagerStrategy.UNIFIED) {
            // The single handler is wrapped in a one-element set to fit the trust manager's
            // constructor.
            return new DseX509SHA1ExcludedTrustManager(trustChecker, host, Collections.singleton(connectionHandler), rootCertificateStorage);
        } else {
            return super.createTrustManager(trustChecker, host, connectionHandler, strategy);
        }
    }

}
