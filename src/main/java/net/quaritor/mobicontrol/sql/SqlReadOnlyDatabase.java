/*
 * Read-only query contract. Three structured overloads take a table, columns, a selection with
 * arguments, grouping, having, ordering and, in two of them, a limit; a fourth runs raw SQL.
 */
package net.quaritor.mobicontrol.sql;

public interface SqlReadOnlyDatabase {
    @SuppressWarnings("squid:S107")
    SqlQueryResult query(String table, boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);

    SqlQueryResult query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);

    SqlQueryResult query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

    SqlQueryResult rawQuery(String sql);
}
