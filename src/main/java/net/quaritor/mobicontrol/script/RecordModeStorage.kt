/*
 * Keeps one text blob per label in the "records" table, with the label stored in the _id column.
 * store inserts or overwrites a blob, fetchRecordById reads it back and erase reports whether
 * anything was deleted.
 */
package net.quaritor.mobicontrol.script

import com.google.inject.Inject
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper

/**
 * Database storage for stored records.
 */
class RecordModeStorage @Inject constructor(private val databaseHelper: DatabaseHelper) {

    fun store(label: String, recordBlob: String) {

        val map = mapOf(FIELD_ID to label, FIELD_BLOB to recordBlob)
        val database = databaseHelper.database

        // A lookup decides between update and insert, so storing under an existing label replaces
        // its blob instead of adding a second row.
        database.query(TABLE, null, "$FIELD_ID=?", arrayOf(label), null, null, null).use { cursor ->
            if (cursor.numberOfRows > 0) {
                database.updateTable(TABLE, map, "$FIELD_ID=?", arrayOf(label))
            } else {
                database.insertNewRow(TABLE, null, map)
            }
        }
    }

    fun fetchRecordById(configurationId: String): String? {
        // Returns null when no row matches the given id.
        databaseHelper.database.query(TABLE, null, "$FIELD_ID=?", arrayOf(configurationId), null, null, null).use { cursor ->
            return if (cursor.moveToFirstRow()) cursor.getString(cursor.getColumnIndexByName(FIELD_BLOB)) else null
        }
    }

    fun erase(label: String): Boolean {
        val numRowsDeleted = databaseHelper.database.deleteRows(TABLE, "$FIELD_ID=?", arrayOf(label))
        return numRowsDeleted > 0
    }

    companion object {
        const val TABLE = "records"
        const val FIELD_ID = "_id"
        const val FIELD_BLOB = "blob"
    }
}
