package net.quaritor.mobicontrol.storage;

import net.quaritor.mobicontrol.sql.SqlQueryResult;

public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Null-safe close: skips a null or already closed result, otherwise closes it.
     */
    public static void closeQueryResult(final SqlQueryResult queryResult) {
        if (queryResult != null && !queryResult.isClosed()) {
            queryResult.close();
        }
    }
}
