package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * BundleId snapshot item providing the package name of 
 * the device agent apk.
 *
 */
public abstract class BaseBundleId extends SnapshotItem {

    static final String NAME = "BundleId";
    protected final String packageName;

    /**
     * Constructs new {@link BaseBundleId} instance with package name of the device agent apk.
     * @param packageName package name of the current agent
     */
    public BaseBundleId(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void add(final KeyValueString keyValueString) throws SnapshotItemException {
        // package name should be loaded at this point, something went wrong if it isn't.
        if (StringUtils.isEmpty(packageName)) {
            throw new SnapshotItemException("Cannot retrieve package name of the agent.");
        }
        keyValueString.addString(NAME, packageName);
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
