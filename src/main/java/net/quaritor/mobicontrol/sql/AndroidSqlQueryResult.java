/*
 * Implements SqlQueryResult by passing each call to an Android Cursor. The caller moves through
 * rows and reads columns by index. getInt and getDouble return null for SQL NULL, while the other
 * getters pass the cursor's value through unchanged. close() releases the cursor.
 */
package net.quaritor.mobicontrol.sql;

import android.database.Cursor;

/**
 * SqlQueryResult over an Android cursor.
 */
public class AndroidSqlQueryResult implements SqlQueryResult {
    private final Cursor cursor;

    public AndroidSqlQueryResult(final Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public boolean moveToFirstRow() {
        // Returns false when the result has no rows.
        return cursor.moveToFirst();
    }

    @Override
    public boolean moveToNextRow() {
        return cursor.moveToNext();
    }

    @Override
    public int getNumberOfCols() {
        return cursor.getColumnCount();
    }

    @Override
    public int getNumberOfRows() {
        return cursor.getCount();
    }

    @Override
    public String getString(final int colIndex) {
        return cursor.getString(colIndex);
    }

    @Override
    public Integer getInt(final int colIndex) {
        // Checks for NULL first, so a missing value comes back as null instead of a number.
        return cursor.isNull(colIndex) ? null : cursor.getInt(colIndex);
    }

    @Override
    public long getLong(final int colIndex) {
        return cursor.getLong(colIndex);
    }

    @Override
    public Double getDouble(final int colIndex) {
        return cursor.isNull(colIndex) ? null : cursor.getDouble(colIndex);
    }

    @Override
    public byte[] getBlob(final int colIndex) {
        return cursor.getBlob(colIndex);
    }

    @Override
    public int getColumnIndexByName(final String name) {
        // Returns -1 when no column has that name.
        return cursor.getColumnIndex(name);
    }

    @Override
    public boolean isColumnWithIndexNull(final int colIndex) {
        return cursor.isNull(colIndex);
    }

    @Override
    public boolean isCurrentRowAfterLastRow() {
        return cursor.isAfterLast();
    }

    @Override
    public void close() {
        // AndroidSqlDatabase overrides this to keep its open-query count in step.
        cursor.close();
    }

    @Override
    public boolean isClosed() {
        return cursor.isClosed();
    }
}
