/*
 * Supplies the main CertificateStore, backed by mobicontrol.bks in the app data folder. The
 * provider class is marked as a Guice singleton, yet get() builds a new FileCertificateStore on
 * every call. Stores obtained through separate calls therefore do not share a cached KeyStore.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;

import net.quaritor.mobicontrol.environment.Environment;

@Singleton
public class MobiControlCertificateStoreProvider implements Provider<CertificateStore>{

    public static final String MOBICONTROL_KEYSTORE = "mobicontrol.bks";
    private final Environment androidEnvironment;

    @Inject
    public MobiControlCertificateStoreProvider(Environment androidEnvironment) {
        this.androidEnvironment = androidEnvironment;
    }

    @Override
    public CertificateStore get() {
        return new FileCertificateStore(new File(androidEnvironment.getAppDataFolder(), MOBICONTROL_KEYSTORE));
    }
}
