package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.BuildInformation;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * {@link SnapshotItem} implementation to get android api level on the device.
 */
public class AndroidApiLevelItem extends SnapshotItem implements SnapshotNameValuePair<Integer> {

    private final BuildInformation buildInformation;

    /**
     * Creates new instance of the {@link AndroidApiLevelItem}
     * @param buildInformation the {@link BuildInformation}
     */
    @Inject
    public AndroidApiLevelItem(final BuildInformation buildInformation) {
        this.buildInformation = buildInformation;
    }

    @Override
    public void add(KeyValueString keyValueString) {
        keyValueString.addInt(getName(),  buildInformation.getSdkInt());
    }

    @Override
    public String getName() {
        return "ApiLevel";
    }

    @Override
    public Optional<Integer> getValue() {
        return Optional.of(buildInformation.getSdkInt());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
