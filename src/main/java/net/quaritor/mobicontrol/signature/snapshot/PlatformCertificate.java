package net.quaritor.mobicontrol.signature.snapshot;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.signature.CertificateDetector;
import net.quaritor.mobicontrol.signature.SignatureNotFoundException;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Represent platform certificate snapshot entry.
 *
 */
@Singleton
public class PlatformCertificate extends SnapshotItem {
    private static final String NAME = "PlatformCertificate";
    private final CertificateDetector certificateDetector;

    /**
     * Constructs new {@link PlatformCertificate}
     * @param certificateDetector certificate detector to retrieve signature hash of the android OS
     */
    @Inject
    public PlatformCertificate(CertificateDetector certificateDetector) {
        this.certificateDetector = certificateDetector;
    }

    /**
     * @return signature hash of the "android" platform package
     * @throws SnapshotItemException throws when the platform signature cannot be found
     */
    public String getCertHash() throws SnapshotItemException {
        try {
            return certificateDetector.getSignatureHash("android");
        } catch (SignatureNotFoundException e) {
            throw new SnapshotItemException("Unable to find platform signature on device", e);
        }
    }

    @Override
    public void add(KeyValueString keyValueString) throws SnapshotItemException {
        keyValueString.addString(NAME, getCertHash());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
