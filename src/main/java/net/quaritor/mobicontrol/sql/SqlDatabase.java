/*
 * Read-write database contract layered on the read-only query interface: raw SQL execution,
 * inserts, updates and deletes driven by column-to-value maps, a transaction runner and open-state
 * checks.
 */
package net.quaritor.mobicontrol.sql;

import java.util.Map;

public interface SqlDatabase extends SqlReadOnlyDatabase {

    void executeSql(String sql);

    long insertNewRow(String table, String nullColumnHack, Map<String, Object> values);

    long insertRowWithReplacement(String table, String nullColumnHack, Map<String, Object> values);

    int updateTable(String table, Map<String, Object> values, String whereClause, String[] whereArgs);

    int updateTableWithReplacement(String table, Map<String, Object> values, String whereClause, String[] whereArgs);

    int deleteRows(String table, String whereClause, String[] whereArgs);

    boolean hasOpenQueries();

    /**
     * Runs the callback inside a non-exclusive transaction; the callback may throw the wrapped
     * checked exception.
     */
    void runInTransactionNonExclusive(RunnableThatCanThrowExceptions r);

    boolean isOpen();

}
