/*
 * Names the settings table and its id, name and value columns used by DatabaseSettingsStorage
 * queries.
 */
package net.quaritor.mobicontrol.settings;

import java.util.Arrays;

public final class SettingsStorageTable {
    public static final String TABLE_NAME = "settings";

    public static final String ID_COLUMN = "_id";
    public static final String NAME_COLUMN = "name";
    public static final String VALUE_COLUMN = "value";

    private static final String[] COLUMNS = {ID_COLUMN, NAME_COLUMN, VALUE_COLUMN};

    private SettingsStorageTable() {
    }

    /**
     * Returns a new copy on each call so callers cannot alter the shared column array.
     */
    public static String[] getColumns() {
        return Arrays.copyOf(COLUMNS, COLUMNS.length);
    }
}
