/*
 * Supplies a file-backed CertificateStore for deployment server user trust. The constant
 * APP_CATALOG_BKS in this class names deploymentserverusertrust.bks, a file separate from the app
 * catalog provider's, so the two trust lists stay apart. Each get() returns a new store.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * Simple provider for deployment server user trust.
 */
public class DeploymentServerUserTrustedStoreProvider implements Provider<CertificateStore> {

    public static final String APP_CATALOG_BKS = "deploymentserverusertrust.bks";
    private final Environment environment;

    @Inject
    public DeploymentServerUserTrustedStoreProvider(
            Environment environment) {
        this.environment = environment;
    }

    @Override
    public CertificateStore get() {
        return new FileCertificateStore(new File(environment.getAppDataFolder(), APP_CATALOG_BKS));
    }
}
