/*
 * Publishes the injected platform OS type number under the name "OSType", both as an integer entry
 * through add and as a name-value pair through getValue; the number is fixed at construction and
 * the entry is part of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.platform.DevicePlatformOsType;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Snapshot item with the Agent platform type.
 */
public class AgentPlatformType extends SnapshotItem implements SnapshotNameValuePair<Integer> {

    private final int value;

    @Inject
    public AgentPlatformType(@DevicePlatformOsType final int value) {
        this.value = value;
    }

    @Override
    public void add(final KeyValueString keyValueString) {
        keyValueString.addInt(getName(), value);
    }

    @Override
    public String getName() {
        return "OSType";
    }

    /**
     * This is always present, because the value is a primitive captured once in the constructor.
     */
    @Override
    public Optional<Integer> getValue() {
        return Optional.of(value);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
