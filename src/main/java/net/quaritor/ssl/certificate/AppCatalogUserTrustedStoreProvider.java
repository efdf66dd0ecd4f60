/*
 * Supplies a CertificateStore for app catalog user trust, backed by appcatalogusertrust.bks in the
 * environment's app data folder. Each get() builds a new FileCertificateStore, so every returned
 * store loads the file on its own first use.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * Simple provider for application catalog user trust.
 */
public class AppCatalogUserTrustedStoreProvider implements Provider<CertificateStore> {

    public static final String APP_CATALOG_BKS = "appcatalogusertrust.bks";
    private final Environment environment;

    @Inject
    public AppCatalogUserTrustedStoreProvider(Environment environment) {
        this.environment = environment;
    }

    @Override
    public CertificateStore get() {
        return new FileCertificateStore(new File(environment.getAppDataFolder(), APP_CATALOG_BKS));
    }
}
