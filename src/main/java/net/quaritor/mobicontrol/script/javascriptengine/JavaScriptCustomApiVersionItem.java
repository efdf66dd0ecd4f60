/*
 * Adds the JavaScript custom API version to a device snapshot as one string entry named
 * JavaScriptCustomApiVersion. The value comes from the build config constants, and a feature
 * toggle picks which of two versions is written. The item reports that it is not needed for
 * partial snapshots.
 */
package net.quaritor.mobicontrol.script.javascriptengine;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptConstants;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.toggle.ToggleRouter;
import net.quaritor.mobicontrol.util.BuildConfigConstants;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * The snapshot item for JavaScript custom API version.
 */
public class JavaScriptCustomApiVersionItem extends SnapshotItem {
    static final String NAME = "JavaScriptCustomApiVersion";

    private final BuildConfigConstants buildConfigConstants;
    private final ToggleRouter toggleRouter;

    @Inject
    public JavaScriptCustomApiVersionItem(final BuildConfigConstants buildConfigConstants,
                                          final ToggleRouter toggleRouter) {
        this.buildConfigConstants = buildConfigConstants;
        this.toggleRouter = toggleRouter;
    }

    @Override
    public void add(final KeyValueString keyValueString) throws SnapshotItemException {
        // When the upcoming-version toggle is on, the upcoming version is written instead of the
        // released one. Either way exactly one entry is added under NAME, so the snapshot key
        // stays the same and only its value changes.
        if (toggleRouter.isEnabled(ScriptConstants.UPCOMING_VERSION_TOGGLE_KEY)) {
            keyValueString.addString(NAME, buildConfigConstants.getUpcomingJsCustomApiVersion());
        } else {
            keyValueString.addString(NAME, buildConfigConstants.getReleasedJsCustomApiVersion());
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
