/*
 * Snapshot item that reports the agent version under the key Version, packing the major and minor
 * numbers into one integer. It is included in partial snapshots as well as full ones.
 */
package net.quaritor.mobicontrol.agent.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

public class AgentVersionItem extends SnapshotItem {
    static final String NAME = "Version"; //$NON-NLS-1$

    private static final int SHIFT_8_BITS = 8;
    private final AgentVersion version;

    @Inject
    public AgentVersionItem(final AgentVersion version) {
        this.version = version;
    }

    @Override
    public void add(final KeyValueString str) {
        str.addString(NAME, getVersion());
    }

    /**
     * Major takes the high bits and minor the low 8, e.g. major 5, minor 2 gives 5 << 8 | 2 =
     * 1282, sent as "1282"; the two parts stay apart only while minor is below 256.
     */
    private String getVersion() {
        return String.valueOf(version.getMajorVersion() << SHIFT_8_BITS | version.getMinorVersion());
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
