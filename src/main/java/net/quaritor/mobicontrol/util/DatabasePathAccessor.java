/*
 * Subclasses map a database name to a File. The default-database helpers take their absolute path
 * and parent directory from that single method, using the name given at construction.
 */
package net.quaritor.mobicontrol.util;

import java.io.File;

import net.quaritor.mobicontrol.storage.StorageName;

public abstract class DatabasePathAccessor {

    private final String defaultDatabaseName;

    public DatabasePathAccessor(@StorageName final String defaultDatabaseName) {
        this.defaultDatabaseName = defaultDatabaseName;
    }

    /**
     * Gets location of MC database files.
     *
     * @return String containing database location
     */
    public String getDefaultDatabaseLocation() {
        // File.getParent returns null when the path has no parent directory.
        return getDefaultDatabasePath().getParent();
    }

    public String getDatabaseAbsolutePath() {
        return getDefaultDatabasePath().getAbsolutePath();
    }

    public File getDefaultDatabasePath() {
        return getDatabasePathForName(defaultDatabaseName);
    }

    public abstract File getDatabasePathForName(String databaseName);
}
