/*
 * Concrete listener that opens the helper at pre-startup, since its pre-relocation check returns
 * false. It keeps its own helper reference because the base class field is private.
 */
package net.quaritor.mobicontrol.storage.helper;

import com.google.inject.Inject;

public class DatabaseHelperLifecycleListener extends BaseDatabaseHelperLifecycleListener {
    private final DatabaseHelper databaseHelper;

    @SuppressWarnings("PMD.UnnecessaryConstructor")
    @Inject
    public DatabaseHelperLifecycleListener(final DatabaseHelper databaseHelper) {
        super(databaseHelper);
        this.databaseHelper = databaseHelper;
    }

    @Override
    protected void onOpen() {
        databaseHelper.open();
    }

    @Override
    protected boolean doOpenOnPreRelocation() {
        return false;
    }
}
