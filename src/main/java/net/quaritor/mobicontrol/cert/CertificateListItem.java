/*
 * Adds the device's certificate list to a snapshot as numbered key/value entries. add calls
 * certificatesToKeyValueList, which numbers the processor's certificates from 1 under keys built
 * on the item name, then appends the stored client certificate under the next number. An optional
 * setting drops certificates whose validity start is not after the Unix epoch. A SecurityException
 * while listing is logged and swallowed, so the snapshot goes on without the list.
 */
package net.quaritor.mobicontrol.cert;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.security.ClientCertificateStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateListItem extends SnapshotItem {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateListItem.class);
    private static final String NAME = "CERT";

    private final CertificateProcessor certificateProcessor;
    private final ClientCertificateStorage clientCertificateStorage;
    private final SettingsStorage settingsStorage;

    @Inject
    public CertificateListItem(final CertificateProcessor certificateProcessor,
            final ClientCertificateStorage clientCertificateStorage,
            final SettingsStorage settingsStorage) {
        this.certificateProcessor = certificateProcessor;
        this.clientCertificateStorage = clientCertificateStorage;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public void add(final KeyValueString list)
            throws SnapshotItemException {
        LOGGER.debug("begin");
        try {
            certificatesToKeyValueList(list);
        } catch (final SecurityException e) {
            LOGGER.error("Cannot get list of certificates. Probably not device admin", e);
        }
        LOGGER.debug("done");
    }

    protected List<String> getCertificates() throws SnapshotItemException
    {
        final List<CertificateMetadata> certs = certificateProcessor.listCertificates();
        if (certs == null) {
            return Collections.emptyList();
        }
        final List<String> result = new ArrayList<String>(certs.size());

        // Reads the Certificates/IgnoreBeforeEpoch setting, false when absent. When true, a
        // certificate whose notBefore is at or before the Unix epoch (getTime() <= 0) is left out;
        // with the setting off, every listed certificate is kept.
        final boolean ignoreBeforeEpoch = settingsStorage.getValue(StorageKey.forSectionAndKey("Certificates", "IgnoreBeforeEpoch")).getBoolean().or(false);
        for (final CertificateMetadata cert : certs) {
            if (!ignoreBeforeEpoch || cert.getNotBefore().getTime() > 0) {
                result.add(cert.toSnapshotString());
            }
        }

        return result;
    }

    /**
     * certIndex is the first number the regular list did not use, so the client certificate never
     * reuses one of its keys; when no client certificate is stored, nothing is added.
     */
    private void addClientCertificate(int certIndex, final KeyValueString kvList) {
        final Optional<CertificateMetadata> certMetadata = clientCertificateStorage.getClientCertificateMetadata();
        if (certMetadata.isPresent()) {
            LOGGER.debug(" :{}", certMetadata.get());
            final String certificateNumber = Integer.toString(certIndex);
            kvList.addString(NAME + certificateNumber, certMetadata.get().toSnapshotString());
        }
    }

    private void certificatesToKeyValueList(final KeyValueString kvList) throws SnapshotItemException
    {
        // Numbering starts at 1. Example: two listed certificates give CERT1 and CERT2, and a
        // stored client certificate then becomes CERT3.
        int certIndex = 1;
        for (final String nextCert  : getCertificates())
        {
            final String certificateNumber = Integer.toString(certIndex++);

            final String key = NAME + certificateNumber;
            kvList.addString(key, nextCert);
        }
        addClientCertificate(certIndex, kvList);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Set<String> getKeys() {
        return Collections.emptySet();
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

}
