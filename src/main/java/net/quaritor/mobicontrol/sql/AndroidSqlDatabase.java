/*
 * Implements SqlDatabase on top of an Android SQLiteDatabase by passing each operation to the
 * matching platform call. Map values become ContentValues, with each value's type mapped as
 * described at toContentValues. The class also counts cursors that are still open: every query
 * result is wrapped so that the count drops once when the caller closes it. hasOpenQueries reports
 * that count, so callers must close each result they get.
 */
package net.quaritor.mobicontrol.sql;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SqlDatabase over an Android SQLiteDatabase.
 */
public class AndroidSqlDatabase implements SqlDatabase {
    private final SQLiteDatabase database;
    /**
     * Goes up on every query and down on the first close of each result. An unclosed result keeps
     * hasOpenQueries true.
     */
    private final AtomicInteger openQueries = new AtomicInteger();

    public AndroidSqlDatabase(final SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public SqlQueryResult query(final String table, final boolean distinct, final String[] columns, final String selection,
                                final String[] selectionArgs, final String groupBy, final String having,
                                final String orderBy, final String limit) {
        // Every query overload ends here, so each cursor is counted through track.
        return track(database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    @Override
    public SqlQueryResult query(final String table, final String[] columns, final String selection, final String[] selectionArgs,
                                final String groupBy, final String having, final String orderBy, final String limit) {
        // Same query without DISTINCT.
        return query(table, false, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public SqlQueryResult query(final String table, final String[] columns, final String selection, final String[] selectionArgs,
                                final String groupBy, final String having, final String orderBy) {
        // Same query with no LIMIT.
        return query(table, false, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    @Override
    public SqlQueryResult rawQuery(final String sql) {
        // No bind arguments, so any values must already be in the SQL text.
        return track(database.rawQuery(sql, null));
    }

    @Override
    public void executeSql(final String sql) {
        database.execSQL(sql);
    }

    @Override
    public long insertNewRow(final String table, final String nullColumnHack, final Map<String, Object> values) {
        // Returns the new row id. The platform insert returns -1 instead of throwing when the
        // insert fails.
        return database.insert(table, nullColumnHack, toContentValues(values));
    }

    @Override
    public long insertRowWithReplacement(final String table, final String nullColumnHack, final Map<String, Object> values) {
        // Inserts the row, and any row that conflicts with it on a unique constraint is deleted
        // first. Returns the new row id, or -1 on failure.
        return database.replace(table, nullColumnHack, toContentValues(values));
    }

    @Override
    public int updateTable(final String table, final Map<String, Object> values, final String whereClause, final String[] whereArgs) {
        // Returns the number of rows changed. It is 0 when none match the where clause.
        return database.update(table, toContentValues(values), whereClause, whereArgs);
    }

    @Override
    public int updateTableWithReplacement(final String table, final Map<String, Object> values, final String whereClause,
                                          final String[] whereArgs) {
        // Rows whose new values hit a unique conflict replace the conflicting row instead of
        // failing.
        return database.updateWithOnConflict(table, toContentValues(values), whereClause, whereArgs,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public int deleteRows(final String table, final String whereClause, final String[] whereArgs) {
        // Returns the number of rows removed.
        return database.delete(table, whereClause, whereArgs);
    }

    @Override
    public boolean hasOpenQueries() {
        return openQueries.get() > 0;
    }

    @Override
    public void runInTransactionNonExclusive(final RunnableThatCanThrowExceptions r) {
        // The transaction is marked successful only after r.run() returns. endTransaction in
        // finally then commits if it was marked and rolls back otherwise, so an exception from r
        // leaves no partial writes. A checked failure reaches the caller as an
        // IllegalStateException after the rollback.
        database.beginTransactionNonExclusive();
        try {
            r.run();
            database.setTransactionSuccessful();
        } catch (ExceptionThrownFromARunnable e) {
            throw new IllegalStateException(e);
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    private SqlQueryResult track(final android.database.Cursor cursor) {
        // Counted before the wrapper is handed out, so the count already includes the result when
        // the caller receives it.
        openQueries.incrementAndGet();
        return new AndroidSqlQueryResult(cursor) {
            @Override
            public void close() {
                // Only the first close decrements. Repeated closes keep the count from falling
                // below the real number of open results.
                if (!isClosed()) {
                    openQueries.decrementAndGet();
                }
                super.close();
            }
        };
    }

    /**
     * Numbers, booleans and byte arrays keep their SQLite type, and null becomes SQL NULL. Any
     * other object, including String, Short or Byte, is stored as its toString() text. For
     * example, a Short 5 becomes "5".
     */
    private static ContentValues toContentValues(final Map<String, Object> values) {
        final ContentValues contentValues = new ContentValues();
        for (final Map.Entry<String, Object> entry : values.entrySet()) {
            final Object value = entry.getValue();
            if (value == null) {
                contentValues.putNull(entry.getKey());
            } else if (value instanceof Integer) {
                contentValues.put(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                contentValues.put(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                contentValues.put(entry.getKey(), (Boolean) value);
            } else if (value instanceof Double) {
                contentValues.put(entry.getKey(), (Double) value);
            } else if (value instanceof Float) {
                contentValues.put(entry.getKey(), (Float) value);
            } else if (value instanceof byte[]) {
                contentValues.put(entry.getKey(), (byte[]) value);
            } else {
                contentValues.put(entry.getKey(), value.toString());
            }
        }
        return contentValues;
    }
}
