/*
 * Cursor over a query result: the caller moves to the first or next row, reads columns by index,
 * and closes it. The close override declares no checked exception. Integers and doubles come back
 * boxed, while longs come back as primitives.
 */
package net.quaritor.mobicontrol.sql;

import java.io.Closeable;

public interface SqlQueryResult extends Closeable {

    boolean moveToFirstRow();

    boolean moveToNextRow();

    int getNumberOfCols();

    int getNumberOfRows();

    String getString(int colIndex);

    Integer getInt(int colIndex);

    long getLong(int colIndex);

    Double getDouble(int colIndex);

    byte[] getBlob(int colIndex);

    int getColumnIndexByName(String name);

    boolean isColumnWithIndexNull(int colIndex);

    boolean isCurrentRowAfterLastRow();

    void close();

    boolean isClosed();

}
