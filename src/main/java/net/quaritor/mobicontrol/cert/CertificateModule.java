/*
 * Registers the certificate bindings with Guice. Credential storage goes to the platform
 * implementation, and the manager, the processor and the storage manager are each shared as one
 * instance across injection points.
 */
package net.quaritor.mobicontrol.cert;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItems;

/**
 * Certificates: the processor and its manager on the device's credential storage, and the CERT snapshot
 * section.
 */
@AfWReady
@Id("cert")
public class CertificateModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(CredentialStorageManager.class).to(AndroidCredentialStorageManager.class).in(Singleton.class);
        bind(CertificateDataStorage.class).to(PersistentCertificateMetadataStorage.class);
        bind(CertificateManager.class).to(AndroidCertificateManager.class);
        // Scoping the concrete class makes injections of both CertificateManager and
        // AndroidCertificateManager share one instance; the processor below follows the same
        // pattern.
        bind(AndroidCertificateManager.class).in(Singleton.class);
        bind(CertificateProcessor.class).to(DefaultCertificateProcessor.class);
        bind(DefaultCertificateProcessor.class).in(Singleton.class);
        // Adds to the SnapshotItems set, which other modules can also contribute to.
        Multibinder.newSetBinder(binder(), SnapshotItem.class, SnapshotItems.class).addBinding().to(CertificateListItem.class);
    }
}
