package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.BuildInformation;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * {@link SnapshotItem} implementation to retrieve the "OEM Version" (Build Number) of the device
 * as provided by {@link BuildInformation#getDisplay()}.
 */
public class AndroidBuildNumber extends SnapshotItem implements SnapshotNameValuePair<String> {

    private final BuildInformation buildInformation;

    /**
     * Creates new instance of the {@link AndroidBuildNumber}
     * @param buildInformation the {@link BuildInformation}
     */
    @Inject
    public AndroidBuildNumber( final BuildInformation buildInformation) {
        this.buildInformation = buildInformation;
    }

    @Override
    public void add(KeyValueString keyValueString) {
        keyValueString.addString(getName(), buildInformation.getDisplay());
    }

    @Override
    public String getName() {
        return "OEMVersion";
    }

    @Override
    public Optional<String> getValue() {
        return Optional.of(buildInformation.getDisplay());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
