/*
 * Snapshot item that writes the agent build number as a decimal string under the key Build, and
 * asks to be included in partial snapshots too.
 */
package net.quaritor.mobicontrol.agent.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

public class BuildNumberItem extends SnapshotItem {
    static final String NAME = "Build"; //$NON-NLS-1$
    private final AgentVersion version;

    @Inject
    public BuildNumberItem(final AgentVersion version) {
        this.version = version;
    }

    @Override
    public void add(final KeyValueString str) {
        // The build number is written as it is, with none of the bit packing the Version item
        // applies.
        str.addString(NAME, String.valueOf(version.getBuildNumber()));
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
