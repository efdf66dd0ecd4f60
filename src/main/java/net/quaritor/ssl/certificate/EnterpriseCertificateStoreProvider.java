/*
 * Supplies a file-backed CertificateStore for enterprise certificates, kept in enterprise.bks in
 * the app data folder. Each get() creates a new FileCertificateStore with its own cached KeyStore.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import net.quaritor.mobicontrol.environment.Environment;

public class EnterpriseCertificateStoreProvider implements Provider<CertificateStore> {

    public static final String ENTERPRISE_BKS = "enterprise.bks";
    private final Environment environment;

    @Inject
    public EnterpriseCertificateStoreProvider(Environment environment) {
        this.environment = environment;
    }

    @Override
    public CertificateStore get() {
        return new FileCertificateStore(new File(environment.getAppDataFolder(), ENTERPRISE_BKS));
    }
}
