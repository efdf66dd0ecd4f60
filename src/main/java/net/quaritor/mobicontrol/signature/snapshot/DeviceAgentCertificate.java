package net.quaritor.mobicontrol.signature.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.Agent;
import net.quaritor.mobicontrol.signature.CertificateDetector;
import net.quaritor.mobicontrol.signature.SignatureNotFoundException;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represent device agent certificate snapshot entry.
 *
 */
public class DeviceAgentCertificate extends SnapshotItem {
    private static final String NAME = "DeviceAgentCertificate";
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceAgentCertificate.class);
    private final CertificateDetector certificateDetector;
    private final String agentPackageName;

    /**
     * Constructs new {@link DeviceAgentCertificate} instance
     * @param certificateDetector certificate detector to retrieve signature hash for the agent package
     * @param agentPackageName device agent package name
     */
    @Inject
    public DeviceAgentCertificate(CertificateDetector certificateDetector, @Agent String agentPackageName) {
        this.certificateDetector = certificateDetector;
        this.agentPackageName = agentPackageName;
    }

    /**
     * @return signature hash of the agent package
     * @throws SnapshotItemException throws when unable to get the hash of the certificate for the snapshot
     */
    public String getCertHash() throws SnapshotItemException {
        try {
            return certificateDetector.getSignatureHash(agentPackageName);
        } catch (SignatureNotFoundException e) {
            LOGGER.error("unable to find Signature for snapshot", e);
            throw new SnapshotItemException(e);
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
