/*
 * Answers external-client queries against the content_management table: it lists the items under a
 * virtual path page by page, and it looks up one file's metadata. Both queries use GROUP BY and
 * HAVING strings built in the companion object. The grouping merges all versions of a file by file
 * id and all folders by friendly name. The HAVING condition keeps folders, plus files whose
 * highest version is positive and whose not_after time is unset or still in the future. Listing
 * turns raw query rows into JSON strings; metadata delegates the lookup to ContentLibraryStorage
 * and serializes the item it returns.
 */
package net.quaritor.mobicontrol.contentlibrary

import com.google.gson.JsonObject
import com.google.inject.Inject
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage
import net.quaritor.mobicontrol.sql.SqlDatabase
import net.quaritor.mobicontrol.sql.SqlQueryResult
import net.quaritor.mobicontrol.storage.StorageUtils
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper
import net.quaritor.mobicontrol.util.Assert
import net.quaritor.mobicontrol.util.DateTimeUtils
import net.quaritor.mobicontrol.util.FileUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.LinkedList

/**
 * A storage helper class for Content Library
 * Handles storage queries from External client
 */
class ContentLibraryStorageHelper @Inject constructor(
    private val databaseHelper: DatabaseHelper,
    private val storage: ContentLibraryStorage,
) {
    init {
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.")
    }

    /**
     * Returns one JSON string per matching row, in COLUMNS key order; invalid arguments give an
     * empty list and are only logged.
     */
    fun listFilesAndFolders(path: String, limit: Int, offset: Int): List<String> {
        LOGGER.debug("Get request for files and folders")
        val jsonArray = LinkedList<String>()
        val parameterError: String? = when {
            path.isEmpty() -> "path is empty"
            limit <= 0 -> "limit can not be less than or equal to 0"
            offset < 0 -> "offset can not be less than 0"
            else -> null
        }

        if (!parameterError.isNullOrEmpty()) {
            LOGGER.debug(parameterError)
            return jsonArray
        }

        val database: SqlDatabase = databaseHelper.database
        // Argument order is table, columns, where, args, group by, having, then the page as
        // "offset,count", so offset 20 with limit 10 gives "20,10".
        val result = database.query(
            Table.NAME,
            COLUMNS,
            selectionClause(path),
            null,
            groupByClause,
            latestCondition,
            null,
            "$offset,$limit"
        )

        try {
            while (result.moveToNextRow()) {
                jsonArray.add(getItemJson(result))
            }
        } catch (e: IndexOutOfBoundsException) {
            LOGGER.error("Column not present in the table")
        } finally {
            // Runs on success and on failure, so the result is closed even when reading stops
            // early.
            closeQueryResult(result)
        }
        return jsonArray
    }

    fun getFileMetadata(path: String) : String? {
        // Passes 0 as currentFileSize; callers with a known size use getContentInfoItem directly.
        val contentInfoItem = getContentInfoItem(path, 0L)
        return if (contentInfoItem != null) {
            getItemJson(contentInfoItem)
        } else {
            null
        }
    }

    /**
     * An empty path returns null without querying; otherwise the lookup uses the file-metadata
     * path condition with no bound arguments.
     */
    fun getContentInfoItem(path: String, currentFileSize: Long): ContentLibraryContentInfoItem? {
        if (path.isEmpty()){
            LOGGER.debug("path is empty")
            return null
        }
        LOGGER.debug("Get request for file meta data. path: $path")
        return storage.selectContentItem(
            getPathConditionForFileMetadata(path),
            arrayOf(),
            groupByClause,
            latestCondition,
            true,
            currentFileSize
        )
    }

    /**
     * Reads every column as a string, so numeric values such as file_size appear as JSON strings
     * here, unlike in the item-based overload.
     */
    private fun getItemJson(queryResult: SqlQueryResult) : String {
        with(JsonObject()) {
            COLUMNS.forEach { name ->
                val index = queryResult.getColumnIndexByName(name)
                if (index != -1) {
                    val str: String? = queryResult.getString(index)
                    this.addProperty(name, str)
                } else {
                    // Aborts the whole row; listFilesAndFolders catches this exception.
                    throw IndexOutOfBoundsException()
                }
            }
            return this.toString()
        }
    }

    /**
     * Uses the same keys as the row-based overload but keeps numeric and boolean values typed;
     * FILE_CREATE_DATE carries fileCreateDate.
     */
    private fun getItemJson(contentInfoItem: ContentInfoItem) : String {
        with(JsonObject()) {
            this.addProperty(Table.ID, contentInfoItem.id)
            this.addProperty(Table.FILE_ID, contentInfoItem.fileId)
            this.addProperty(Table.VIRTUAL_PATH, contentInfoItem.getvPathToFile())
            this.addProperty(Table.SOURCE_FILE, contentInfoItem.sourceFile)
            this.addProperty(Table.IS_FOLDER, contentInfoItem.isFolder)
            this.addProperty(Table.FRIENDLY_NAME, contentInfoItem.friendlyName)
            this.addProperty(Table.FILE_MODIFICATION_DATE, contentInfoItem.fileModDate)
            this.addProperty(Table.FILE_CREATE_DATE, contentInfoItem.fileCreateDate)
            this.addProperty(Table.FILE_SIZE, contentInfoItem.fileSize)
            this.addProperty(Table.FILE_VERSION, contentInfoItem.fileVersion)
            return this.toString()
        }
    }

    private object Table {
        const val NAME = "content_management"
        const val ID = "_id"
        const val FILE_ID = "file_id"
        const val VIRTUAL_PATH = "virtual_path"
        const val SOURCE_FILE = "source_file"
        const val IS_FOLDER = "is_folder"
        const val FRIENDLY_NAME = "friendly_name"
        const val FILE_MODIFICATION_DATE = "file_modification_date"
        const val FILE_CREATE_DATE = "file_download_date"
        const val FILE_SIZE = "file_size"
        const val FILE_VERSION = "file_version"
        const val NOT_BEFORE = "not_before"
        const val NOT_AFTER = "not_after"
    }

    companion object {
        private val LOGGER : Logger = LoggerFactory.getLogger(ContentLibraryStorageHelper::class.java)
        private const val SINGLE_SLASH = "/"
        private const val DOUBLE_BACKWARD_SLASH = "\\"
        private const val EMPTY_STRING = ""

        private val COLUMNS = arrayOf(
            Table.ID,
            Table.FILE_ID,
            Table.VIRTUAL_PATH,
            Table.SOURCE_FILE,
            Table.IS_FOLDER,
            Table.FRIENDLY_NAME,
            Table.FILE_MODIFICATION_DATE,
            Table.FILE_CREATE_DATE,
            Table.FILE_SIZE,
            Table.FILE_VERSION
        )

        /**
         * Written as a getter, so the current CM time is read again on each query; max() makes
         * this valid only as a HAVING clause over the groups.
         */
        private val latestCondition: String
            get() = "(" + Table.IS_FOLDER + " = 1) OR ((max(" + Table.FILE_VERSION + " )>0)" +
                    " AND ((" + Table.NOT_AFTER + " < 0) OR (" + Table.NOT_AFTER +
                    " > " + DateTimeUtils.getCMTime() + ")))"

        /**
         * Files are grouped by file_id and folders by friendly_name, so several versions of one
         * file become one group.
         */
        private val groupByClause: String
            get() = "(case when " + Table.IS_FOLDER + " = '0' then " + Table.FILE_ID +
                    " ELSE " + Table.FRIENDLY_NAME + " end)"

        private fun closeQueryResult(queryResult: SqlQueryResult) {
            StorageUtils.closeQueryResult(queryResult)
        }

        /**
         * Escapes single quotes so the value can be placed inside an SQL string literal.
         */
        private fun escapeSql(value: String): String = value.replace("'", "''")

        /**
         * NOT_BEFORE condition is used to hide the content before its start time.
         *
         * @return Start time condition (Ex: (notBefore < CurrentTime))
         */
        private fun dateValidationQuery(): String {
            // An item with not_before of 0 or below is always visible; otherwise it appears only
            // once the CM time passes not_before.
            return " ((" + DateTimeUtils.getCMTime() + " > " + Table.NOT_BEFORE + ") OR (" +
                    Table.NOT_BEFORE + " <= 0))"
        }

        private fun selectionClause(path: String): String {
            return "(${getPathCondition(path)}) AND ${dateValidationQuery()}"
        }

        /**
         * Matches children stored in either of two path forms. The first is "%contentmgmt%" plus
         * the makePath result, ending in a backslash. The second is the request path with its
         * first "/" removed and a "/" appended, followed directly by the friendly name.
         */
        private fun getPathCondition(path: String): String {
            val parPath = FileUtils.makePath(path)!!
            val tempPath = if (parPath.endsWith(DOUBLE_BACKWARD_SLASH)) {
                parPath
            } else {
                "$parPath" + DOUBLE_BACKWARD_SLASH
            }
            val virtualPath = "%contentmgmt%$tempPath"
            // For "/docs" this gives "docs", so the second form becomes virtual_path = 'docs/' ||
            // friendly_name. For "/" it gives "", so virtual_path must equal the friendly name
            // itself.
            val actualPath = SINGLE_SLASH.toRegex().replaceFirst(path, EMPTY_STRING)
            val actualPathWithTerminalSlash = if (EMPTY_STRING != actualPath) {
                "$actualPath$SINGLE_SLASH"
            } else {
                actualPath
            }
            val actualItemCondition = "('" + escapeSql(actualPathWithTerminalSlash) +
                    "' || " + Table.FRIENDLY_NAME + ")"

            // Both sides compare with =, not LIKE, so the % characters in virtualPath are matched
            // literally.
            return "(${Table.VIRTUAL_PATH} = \'${escapeSql(virtualPath)}\') OR (${Table.VIRTUAL_PATH} = $actualItemCondition)"
        }

        /**
         * Builds the condition matching the parent virtual path and the friendly name of the requested file.
         * When the file name has an extension, the friendly name is compared without the extension
         * and the extension is compared with the end of the source file name.
         */
        private fun getPathConditionForFileMetadata(path: String): String {
            val parPath = FileUtils.makePath(path)!!
            // The last backslash-separated segment of the makePath result is treated as the file
            // name.
            val fileName = parPath.split(DOUBLE_BACKWARD_SLASH).last()
            val extensionIndex = fileName.lastIndexOf(".")
            val extensionString = if (extensionIndex != -1) fileName.substring(extensionIndex) else null

            //check if the name has extension and it is not just a dot and no other character
            val fileNameCondition = if (extensionString != null && extensionString.length > 1) {
                val extLen = extensionString.length
                val fileNameWithoutExtension = fileName.substringBeforeLast(extensionString)
                "${Table.FRIENDLY_NAME} = '${escapeSql(fileNameWithoutExtension)}' " +
                        "AND '${escapeSql(extensionString)}' = SUBSTR(${Table.SOURCE_FILE}, -$extLen, $extLen)"
            } else null

            // Names without a dot, or ending in a bare dot such as "notes.", are compared whole
            // against friendly_name.
            val friendlyNameCondition = fileNameCondition ?: "${Table.FRIENDLY_NAME} = '${escapeSql(fileName)}'"

            // Keeps the segments before the file name with their trailing backslash, the same form
            // that getPathCondition stores for children.
            val parentPath = parPath.substringBeforeLast(DOUBLE_BACKWARD_SLASH)+ DOUBLE_BACKWARD_SLASH
            val virtualPath = "%contentmgmt%$parentPath"

            return "(${Table.VIRTUAL_PATH} = '${escapeSql(virtualPath)}' AND $friendlyNameCondition)"
        }
    }
}
