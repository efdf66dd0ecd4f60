/*
 * Certificate list item that runs a storage sync before delegating each add to
 * CertificateListItem. Otherwise it behaves the same as the parent.
 */
package net.quaritor.mobicontrol.cert;

import javax.inject.Inject;

import net.quaritor.mobicontrol.security.ClientCertificateStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

public class SamsungMdmV2CertificateListItem extends CertificateListItem {
    private final CertificateStorageSync storageSync;

    @Inject
    public SamsungMdmV2CertificateListItem(CertificateProcessor certificateProcessor,
            ClientCertificateStorage clientCertificateStorage,
            CertificateStorageSync storageSync,
            SettingsStorage settingsStorage) {

        super(certificateProcessor, clientCertificateStorage, settingsStorage);
        this.storageSync = storageSync;
    }

    @Override
    public void add(KeyValueString value) throws SnapshotItemException {
        // Sync runs first so the parent's add works against freshly synced storage.
        storageSync.sync();

        super.add(value);
    }
}
