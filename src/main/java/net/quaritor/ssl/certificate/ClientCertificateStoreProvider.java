/*
 * Supplies a file-backed CertificateStore for client certificates, kept in client_cert.bks in the
 * app data folder. Every get() returns a fresh FileCertificateStore, so stores from separate calls
 * hold separate in-memory copies of the file.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import net.quaritor.mobicontrol.environment.Environment;

public class ClientCertificateStoreProvider implements Provider<CertificateStore> {

    public static final String CLIENT_CERTIFICATE_BKS = "client_cert.bks";
    private final Environment environment;

    @Inject
    public ClientCertificateStoreProvider(Environment environment) {
        this.environment = environment;
    }

    @Override
    public CertificateStore get() {
        return new FileCertificateStore(new File(environment.getAppDataFolder(), CLIENT_CERTIFICATE_BKS));
    }
}
