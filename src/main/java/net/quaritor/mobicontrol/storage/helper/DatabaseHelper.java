/*
 * Owns a database's open and close and hands out read-only and read-write views of it.
 */
package net.quaritor.mobicontrol.storage.helper;

import net.quaritor.mobicontrol.sql.SqlDatabase;
import net.quaritor.mobicontrol.sql.SqlReadOnlyDatabase;

public interface DatabaseHelper {
    void open();
    void close();
    SqlReadOnlyDatabase getReadableDatabase();
    SqlDatabase getDatabase();
}
