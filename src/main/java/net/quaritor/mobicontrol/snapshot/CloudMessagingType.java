package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Provides information on the type of the Messaging service being used by this agent.
 */
public class CloudMessagingType extends SnapshotItem {

    private static final String NAME = "MsgServiceType";

    /**
     * Always reports 7. Being non-partial, it is sent on the first update and after clear()
     * empties the previous snapshot.
     */
    @Override
    public void add(KeyValueString keyValueString) {
        keyValueString.addInt(NAME, 7);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
