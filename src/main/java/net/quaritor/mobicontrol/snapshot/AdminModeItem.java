/*
 * Adds a boolean entry "IsAdminModeEnabled" that holds whether the admin mode manager reports
 * admin mode, and keeps this entry out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * This snapshot item provides information about admin mode status.
 */
public class AdminModeItem extends SnapshotItem {

    private static final String SNAPSHOT_NAME = "IsAdminModeEnabled";

    private final AdminModeManager adminModeManager;

    /**
     * The constructor is package-private, so instances come from injection or from classes in the
     * same package.
     */
    @Inject
    AdminModeItem(final AdminModeManager adminModeManager) {
        this.adminModeManager = adminModeManager;
    }

    @Override
    public void add(final KeyValueString keyValueString) {
        // The flag is asked for on every call and is not stored.
        keyValueString.addBoolean(SNAPSHOT_NAME, adminModeManager.isAdminMode());
    }

    @Override
    public String getName() {
        return SNAPSHOT_NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
