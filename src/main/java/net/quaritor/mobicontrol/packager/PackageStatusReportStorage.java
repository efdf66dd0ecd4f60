/*
 * Persists status reports as rows of the package_reports table, each flagged with whether it has
 * already been sent to the server. store converts a report to a column map and writes it.
 * getReported and getUnreported read rows by that flag, ordered by log time. The clear and delete
 * methods remove rows by scope. Each method that issues a database call is either synchronized on
 * the instance or called only from one that is.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to store package installation reports from local sources.
 */
public class PackageStatusReportStorage {
    private static final String VALUE_AND_AND = "=? AND ";
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageStatusReportStorage.class);

    private final DatabaseHelper helper;

    @Inject
    public PackageStatusReportStorage(final DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Keys are the column names from PackageStatusReportTable, and the map becomes a single row.
     */
    private static Map<String, Object> convertToValues(final PackageStatusReport report, final boolean reported) {
        final Map<String, Object> provider = new HashMap<>();
        provider.put(PackageStatusReportTable.PACKAGE_ID_COLUMN, report.getPackageId());
        provider.put(PackageStatusReportTable.CONTAINER_ID_COLUMN, report.getContainerId());
        provider.put(PackageStatusReportTable.LOG_TIME_COLUMN, report.getLogTime());
        provider.put(PackageStatusReportTable.DS_STATUS_COLUMN, report.getDsStatus());
        provider.put(PackageStatusReportTable.PACKAGE_NAME_COLUMN, report.getName());
        provider.put(PackageStatusReportTable.PACKAGE_COMMAND_COLUMN, report.getCommand());
        provider.put(PackageStatusReportTable.HAS_SCHEDULE_COLUMN, report.getScheduledFlag());
        provider.put(PackageStatusReportTable.SERVER_EXTRA_DATA_COLUMN, report.getExtraData());
        provider.put(PackageStatusReportTable.REPORTED_COLUMN, reported);
        return provider;
    }

    /**
     * Reads the current row by column name rather than by position; a has_schedule value of 1
     * becomes true, and any other value becomes false.
     */
    static PackageStatusReport fromQueryResult(final SqlQueryResult cursor) {
        final String packageId = cursor.getString(cursor.getColumnIndexByName(PackageStatusReportTable.PACKAGE_ID_COLUMN));
        final String packageName = cursor.getString(cursor.getColumnIndexByName(PackageStatusReportTable.PACKAGE_NAME_COLUMN));
        final String containerId = cursor.getString(cursor.getColumnIndexByName(PackageStatusReportTable.CONTAINER_ID_COLUMN));
        final long logTime = cursor.getLong(cursor.getColumnIndexByName(PackageStatusReportTable.LOG_TIME_COLUMN));
        final int dsStatus = cursor.getInt(cursor.getColumnIndexByName(PackageStatusReportTable.DS_STATUS_COLUMN));
        final String command = cursor.getString(cursor.getColumnIndexByName(PackageStatusReportTable.PACKAGE_COMMAND_COLUMN));
        final int hasSchedule = cursor.getInt(cursor.getColumnIndexByName(PackageStatusReportTable.HAS_SCHEDULE_COLUMN));
        final int serverExtraData = cursor.getInt(cursor.getColumnIndexByName(PackageStatusReportTable.SERVER_EXTRA_DATA_COLUMN));
        return new PackageStatusReport(packageId, containerId, logTime, command, dsStatus, packageName, hasSchedule == 1, serverExtraData);
    }

    public synchronized void store(final PackageStatusReport report, final boolean reported) {
        LOGGER.debug("enter. report = {}, reported = {}", report, reported);
        final Map<String, Object> values = convertToValues(report, reported);
        // sendPendingStatusMessages calls this again for reports it read back from storage,
        // passing the new send result as the reported flag.
        helper.getDatabase().insertRowWithReplacement(PackageStatusReportTable.TABLE_NAME, "", values);
    }

    public List<PackageStatusReport> getReported() {
        return getAll(true);
    }

    List<PackageStatusReport> getUnreported() {
        return getAll(false);
    }

    private synchronized List<PackageStatusReport> getAll(final boolean reported) {
        LOGGER.debug("enter");

        List<PackageStatusReport> result = new ArrayList<>();
        // try-with-resources closes the query result even if reading a row throws.
        try (SqlQueryResult records = getRecords(reported)) {
            while (records.moveToNextRow()) {
                result.add(fromQueryResult(records));
            }
        }
        LOGGER.debug("found {} records", result.size());
        return result;
    }

    public synchronized void clearAll() {
        LOGGER.debug("Call");
        // Null selection and null arguments select every row, reported or not.
        helper.getDatabase().deleteRows(PackageStatusReportTable.TABLE_NAME, null, null);
    }

    synchronized void clearReported() {
        LOGGER.debug("Call");
        // Removes only rows whose reported column matches "1".
        helper.getDatabase().deleteRows(PackageStatusReportTable.TABLE_NAME, PackageStatusReportTable.REPORTED_COLUMN + "=?", new String[]{"1"});
    }

    public synchronized void delete(final PackageStatusReport report) {
        LOGGER.debug("enter. Report - {}", report);
        // A row is removed only when id, name, container and command all match; log time, status
        // and flags are ignored, so every stored report with those four values is deleted.
        int deletedRows = helper.getDatabase().deleteRows(PackageStatusReportTable.TABLE_NAME,
                PackageStatusReportTable.PACKAGE_ID_COLUMN + "=? AND " +
                        PackageStatusReportTable.PACKAGE_NAME_COLUMN + "=? AND " +
                        PackageStatusReportTable.CONTAINER_ID_COLUMN + "=? AND " +
                        PackageStatusReportTable.PACKAGE_COMMAND_COLUMN + "=? ",
                new String[]{
                        report.getPackageId(),
                        report.getName(),
                        report.getContainerId(),
                        report.getCommand()
                });
        LOGGER.debug("exit. Deleted {} rows", deletedRows);
    }

    private SqlQueryResult getRecords(final boolean reported) {
        // Null columns return all of them, and ordering by log_time with no direction gives
        // ascending order, oldest first.
        return helper.getDatabase().query(
                PackageStatusReportTable.TABLE_NAME,
                null,
                PackageStatusReportTable.REPORTED_COLUMN + "=?",
                new String[]{reported ? "1" : "0"},
                null,
                null,
                PackageStatusReportTable.LOG_TIME_COLUMN);
    }
}
