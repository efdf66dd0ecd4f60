/*
 * Maps PackageDescriptor objects to and from rows of the "packages" table, using the SqlDatabase
 * fetched from DatabaseHelper on each access. Writes flatten a descriptor into a column-to-value
 * map with toPairedValues. Reads run a query, close the result through use, and turn each row into
 * a descriptor with fromQueryResultAsList and fromQueryResult, which hand construction to
 * PackageDescriptorFactory along with the Environment. saveOrUpdate inserts or updates depending
 * on whether the descriptor has an id, and a successful insert writes the new row id back, so the
 * next save of that object becomes an update.
 */
package net.quaritor.mobicontrol.packager

import com.google.common.annotations.VisibleForTesting
import com.google.common.base.Optional
import com.google.inject.Inject
import net.quaritor.mobicontrol.environment.Environment
import net.quaritor.mobicontrol.packager.pcg.PackageUtils
import net.quaritor.mobicontrol.sql.SqlDatabase
import net.quaritor.mobicontrol.sql.SqlQueryResult
import net.quaritor.mobicontrol.storage.StorageRuntimeException
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper
import net.quaritor.mobicontrol.util.Assert
import net.quaritor.mobicontrol.util.EnumUtils
import org.slf4j.LoggerFactory

/**
 * The PackageDescriptor DB helper class used for Package Descriptor CRUD
 */
class PackageDescriptorStorage @Inject
constructor(
        private val databaseHelper: DatabaseHelper,
        private val environment: Environment,
        private val packageDescriptorFactory: PackageDescriptorFactory
) {

    // Read from databaseHelper on every access rather than cached in a field.
    private val db: SqlDatabase
        get() = databaseHelper.database

    // Downloaded rows whose state is not the NO_ACTION command, sorted by install_order ascending;
    // the IN list binds that single command.
    val pendingPackages: List<PackageDescriptor>
        get() = db.query(
                "packages", null,
                "state NOT IN (?) AND (content_downloaded=1)",
                arrayOf(PackageAction.NO_ACTION.command),
                null, null, "install_order").use { queryResult -> fromQueryResultAsList(queryResult) }

    // Every downloaded row regardless of state or installation status, with no ORDER BY, so the
    // order is whatever the database returns.
    val forSnapshot: List<PackageDescriptor>
        get() = db.query("packages", null, "content_downloaded=1", null, null, null, null)
                .use { queryResult -> fromQueryResultAsList(queryResult) }

    // Compares installation_status with the literal text "DEFFERED"; toPairedValues stores the
    // enum name, so only a status whose name is exactly that string is returned.
    val downloadedPackages: List<PackageDescriptor>
        get() = db.query("packages", null,
                "(content_downloaded=1) AND (installation_status = ?)",
                arrayOf("DEFFERED"),
                null, null, "install_order").use { queryResult -> fromQueryResultAsList(queryResult) }

    fun saveOrUpdate(descriptor: PackageDescriptor) {
        // A null id means the descriptor was never inserted.
        if (descriptor.id == null) {
            save(descriptor)
        } else if (!PackageUtils.isManualInstallation(descriptor)) {
            update(descriptor)
        }
    }

    private fun save(descriptor: PackageDescriptor) {
        LOGGER.debug("- descriptor: {}", descriptor)
        require(descriptor != null) { "Passed descriptor can't be null." }
        require(descriptor.id == null) { "Descriptor can't have assigned id value. Use update method instead." }

        // The map has no _id entry here, so the database assigns the row id.
        val map = toPairedValues(descriptor)
        val rowId = db.insertNewRow("packages", null, map)
        // -1 is taken as a failed insert; the exception leaves descriptor.id null.
        if (rowId == -1L) {
            throw StorageRuntimeException("Failed to add new package descriptor row.")
        }
        // With the id set, a later saveOrUpdate on this object goes to update.
        descriptor.id = rowId
    }

    fun update(descriptor: PackageDescriptor) {
        LOGGER.debug("- descriptor: {}", descriptor)

        val map = toPairedValues(descriptor)
        var affectedRows = 0
        // A null id is only logged; no exception is thrown and affectedRows stays 0.
        if (descriptor.id == null) {
            LOGGER.warn("- could not update package in DB due to null id")
        } else {
            // The map also carries _id, which rewrites the key with its current value; an id that
            // matches no row leaves affectedRows at 0, and that is only logged at debug level.
            affectedRows = db.updateTable("packages", map, "_id=?", arrayOf(descriptor.id.toString()))
        }
        LOGGER.debug("- affectedRows: {}", affectedRows)
    }

    fun delete(packageDescriptorId: Long) {
        LOGGER.debug("- begin - packageDescriptorId: {}", packageDescriptorId)

        // Deleting an id that has no row is not an error; affectedRows is simply 0.
        val affectedRows = db.deleteRows("packages", "_id=?", arrayOf(packageDescriptorId.toString()))
        LOGGER.debug("- end - packageDescriptorId: {}, affectedRows: {}", packageDescriptorId, affectedRows)
    }

    // Rows are first narrowed by exact package name and container id; the version checks below
    // then pick among them.
    fun findDependencyForContainer(dependencyInfo: PackageDependency, containerId: String): Optional<PackageDescriptor> {
        return db.query("packages", null, NAME_AND_CONTAINER_FILTER, arrayOf(dependencyInfo.packageName, containerId), null, null, null)
                .use { queryResult ->
                    val packageDescriptors = fromQueryResultAsList(queryResult)

                    // An empty version on the dependency works as a wildcard. For example,
                    // packageInfoVersion "" with packageVersion "2" takes the first matching row
                    // whose package_version is "2", whatever its version column holds.
                    val pkgDescriptor = packageDescriptors.firstOrNull { descriptor ->

                        var packageNameAndVersionMatches = true

                        val infoVersion = dependencyInfo.packageInfoVersion
                        if (infoVersion.isNotEmpty()) {
                            packageNameAndVersionMatches = infoVersion == descriptor.packageInfoVersion
                        }

                        val packageVersion = dependencyInfo.packageVersion
                        if (packageVersion.isNotEmpty()) {
                            packageNameAndVersionMatches = packageNameAndVersionMatches && packageVersion == descriptor.packageVersion
                        }
                        packageNameAndVersionMatches
                    }

                    // Converts the nullable result into a Guava Optional, absent when no row
                    // passes.
                    if (pkgDescriptor == null) Optional.absent() else Optional.of(pkgDescriptor)
                }
    }

    fun findById(packageDescriptorId: Long): Optional<PackageDescriptor> {
        return db.query("packages", null, "_id=?", arrayOf(packageDescriptorId.toString()), null, null, null).use { sqlQueryResult ->
            if (sqlQueryResult.numberOfRows == 0) {
                LOGGER.error("no records found for descriptor ID {}", packageDescriptorId)
                Optional.absent()
            } else {
                sqlQueryResult.moveToFirstRow()

                Optional.of(fromQueryResult(sqlQueryResult))
            }
        }
    }

    fun findByNameAndContainerId(name: String, containerId: String): Optional<PackageDescriptor> {
        // Assert.state rejects a result with more than one row, so name plus container id must
        // identify a single package.
        return db.query("packages", null, NAME_AND_CONTAINER_FILTER, arrayOf(name, containerId), null, null, null).use { context ->
            Assert.state(context.numberOfRows <= 1, "More than one package were returned. Count: " + context.numberOfRows)
            if (context.numberOfRows == 0) {
                Optional.absent()
            } else {
                context.moveToFirstRow()

                Optional.of(fromQueryResult(context))
            }
        }
    }

    // Downloaded rows whose status is OK or OK_NEEDS_RESTART, in no defined order.
    fun findInstalled(): List<PackageDescriptor> {
        return db.query(
                "packages", null,
                "content_downloaded=1 AND installation_status in (?,?)",
                arrayOf("OK", "OK_NEEDS_RESTART"),
                null,
                null, null).use { result ->

            fromQueryResultAsList(result)

        }
    }


    @VisibleForTesting
    fun fromQueryResultAsList(queryResult: SqlQueryResult): List<PackageDescriptor> {
        val descriptors = ArrayList<PackageDescriptor>()
        // moveToFirstRow runs only when rows exist; an empty result yields an empty list.
        if (queryResult.numberOfRows > 0) {
            queryResult.moveToFirstRow()
            while (!queryResult.isCurrentRowAfterLastRow) {
                // fromQueryResult reads the current row, so moveToNextRow must follow it; the loop
                // ends once the cursor moves past the last row.
                descriptors.add(fromQueryResult(queryResult))
                queryResult.moveToNextRow()
            }
        }
        return descriptors
    }

    @VisibleForTesting
    fun fromQueryResult(queryResult: SqlQueryResult): PackageDescriptor {
        // Every column index is looked up by name on each row, so column order in the table does
        // not matter.
        val id = queryResult.getLong(queryResult.getColumnIndexByName("_id"))
        val name = queryResult.getString(queryResult.getColumnIndexByName("name"))
        // The inverse of action.command, which toPairedValues writes to the same column.
        val action = PackageAction.fromCommandString(queryResult.getString(queryResult.getColumnIndexByName("state")))
        val packageInfoVersion = queryResult.getString(queryResult.getColumnIndexByName("version"))
        val packageVersion = queryResult.getString(queryResult.getColumnIndexByName("package_version"))
        val installDate = queryResult.getLong(queryResult.getColumnIndexByName("installDate"))
        val packageId = queryResult.getString(queryResult.getColumnIndexByName("packageId"))
        val containerId = queryResult.getString(queryResult.getColumnIndexByName("container_id"))
        val serverExtraData = queryResult.getInt(queryResult.getColumnIndexByName("server_extra_data"))
        // A status text that EnumUtils cannot match falls back to UNKNOWN instead of failing the
        // row.
        val installationStatus = EnumUtils.forName(PackageInstallationStatus::class.java,
                queryResult.getString(queryResult.getColumnIndexByName("installation_status")))
                .or(PackageInstallationStatus.UNKNOWN)
        val useUTC = queryResult.getInt(queryResult.getColumnIndexByName("use_utc"))
        val installOrder = queryResult.getInt(queryResult.getColumnIndexByName("install_order"))
        val dependencies = PackageDependency.fromGson(queryResult.getString(queryResult.getColumnIndexByName("dependencies")))
        // The isBackup column is read here as isPersistent, and any positive value counts as true;
        // writes fill it from descriptor.isBackup.
        val isPersistentInt = queryResult.getInt(queryResult.getColumnIndexByName("isBackup"))
        val isPersistent = isPersistentInt > 0
        val noUninstall = queryResult.getInt(queryResult.getColumnIndexByName("noUninstall")) > 0
        val isContentDownloaded = queryResult.getInt(queryResult.getColumnIndexByName("content_downloaded")) > 0
        // A NULL install_windows becomes an empty string.
        val installWindows = queryResult.getString(queryResult.getColumnIndexByName("install_windows")) ?: ""
        val isWindowUTC = queryResult.getInt(queryResult.getColumnIndexByName("is_window_utc")) > 0

        return packageDescriptorFactory.fromValues(id, name,
                action, packageInfoVersion,
                packageVersion, installDate,
                packageId, installationStatus, useUTC,
                noUninstall, isPersistent, installOrder,
                dependencies, isContentDownloaded,
                installWindows, isWindowUTC, containerId,
                serverExtraData, environment)
    }

    fun clearNonPersistentPackageRecords() {
        // Removes only rows with isBackup 0, keeping the rows findPersistentPackage reads with
        // isBackup 1; rows holding any other value are not deleted either.
        db.deleteRows("packages", "isBackup = ?", arrayOf("0"))
    }

    @VisibleForTesting
    fun clearAll() {
        // A null where clause deletes every row in the table.
        db.deleteRows("packages", null, null)
    }

    fun findPersistentPackage(): List<PackageDescriptor> {
        return db.query("packages", null,
                "isBackup = ?", arrayOf("1"), null, null, null).use { result ->
            fromQueryResultAsList(result)
        }
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(PackageDescriptorStorage::class.java)
        private const val NAME_AND_CONTAINER_FILTER = "name = ? AND container_id= ?"

        /**
         * Keys are the column names fromQueryResult reads back. content_downloaded is written
         * explicitly as 1 or 0 to match the "=1" filters the queries use.
         */
        private fun toPairedValues(descriptor: PackageDescriptor): Map<String, Any?> {
            val pairedValues = mutableMapOf<String, Any?>()

            if (descriptor.id != null) {
                pairedValues["_id"] = descriptor.id
            }

            pairedValues["name"] = descriptor.name
            pairedValues["state"] = descriptor.action.command
            pairedValues["version"] = descriptor.packageInfoVersion
            pairedValues["package_version"] = descriptor.packageVersion
            pairedValues["installDate"] = descriptor.installDate
            pairedValues["packageId"] = descriptor.packageId
            pairedValues["installation_status"] = descriptor.installationStatus.name
            pairedValues["use_utc"] = descriptor.useUTC
            pairedValues["noUninstall"] = descriptor.noUninstall()
            pairedValues["isBackup"] = descriptor.isBackup
            pairedValues["install_order"] = descriptor.installOrder
            pairedValues["content_downloaded"] = if (descriptor.isContentDownloaded) 1 else 0
            pairedValues["dependencies"] = PackageDependency.toGson(descriptor.dependencies)
            // The container id stored here is what NAME_AND_CONTAINER_FILTER matches on.
            pairedValues["container_id"] = descriptor.container.id
            pairedValues["server_extra_data"] = descriptor.extraData
            pairedValues["install_windows"] = descriptor.installWindowsString
            pairedValues["is_window_utc"] = descriptor.isWindowUtc

            return pairedValues
        }
    }
}
