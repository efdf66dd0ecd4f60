/*
 * Writes the terms-and-conditions state from TcStorage as an int under "TCFlag", plus the decision
 * time under "TCDecisionTime" when one is stored. The item takes part in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import java.util.Collections;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.tnc.TcStorage;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

public class TermsAndConditions extends SnapshotItem {
    public static final String DECISION_TIME = "TCDecisionTime";

    private static final String NAME = "TCFlag";

    private final TcStorage storage;

    /**
     * Constructor of a {@link TermsAndConditions} instance.
     *
     * @param storage an instance of {@link TcStorage}
     */
    @Inject
    public TermsAndConditions(final TcStorage storage) {
        // Fails at construction when storage is null, so add can call it without checking.
        Assert.notNull(storage, "storage parameter can't be null.");

        this.storage = storage;
    }

    @Override
    public void add(KeyValueString keyValueString) throws SnapshotItemException {
        // The state is always written, as the int from getState().getValue().
        int value = storage.getState().getValue();
        keyValueString.addInt(NAME, value);
        
        String decisionTime = storage.getDecisionTime();
        // Only a null decision time is skipped; an empty string would still be written.
        if(decisionTime != null) {
            keyValueString.addString(DECISION_TIME, decisionTime);
        }        
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Reports the second key this item can write, next to the one returned by getName.
     */
    @Override
    public Set<String> getKeys() {
        return Collections.singleton(DECISION_TIME);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
