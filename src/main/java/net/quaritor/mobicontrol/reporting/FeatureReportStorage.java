/*
 * Persists feature report descriptors as rows of the feature reports table and reads them back
 * through the database that DatabaseHelper supplies. Each row becomes a FeatureReportDescriptor in
 * convertQueryResultToDescriptor and is written back through convertToValues with
 * insert-with-replacement, so storing a descriptor whose id already exists overwrites that row.
 * Lookups go through lookupDescriptors, which builds an equality WHERE clause. In that clause the
 * payload command is always a condition and every other criterion is added only when non-null. The
 * methods that write or assemble results (store, deleteByIds, updateStatusById,
 * getDescriptorsFromId, getReadyToSendDescriptors) are synchronized on the instance.
 */
package net.quaritor.mobicontrol.reporting;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.toggle.ToggleRouter;
import net.quaritor.mobicontrol.util.func.collections.Iter;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

/**
 * Storage for feature report descriptors.
 */
public class FeatureReportStorage {
    /**
     * Source of the database for every query, insert and delete; getDatabase is called again for
     * each operation rather than kept in a field.
     */
    private final DatabaseHelper helper;
    /**
     * Decides which selection rule getReadyToSendDescriptors applies.
     */
    private final ToggleRouter toggleRouter;

    /**
     * Package-private and injected, so outside this package instances come only from the injector.
     */
    @Inject
    FeatureReportStorage(final DatabaseHelper helper, final ToggleRouter toggleRouter) {
        this.helper = helper;
        this.toggleRouter = toggleRouter;
    }

    /**
     * Reads the row at the cursor's current position, finding each column by name, so column order
     * in the table does not matter. Status codes pass through fromCode, so an unknown feature code
     * becomes UNDEFINED and an unknown report code becomes PENDING.
     */
    private static FeatureReportDescriptor convertQueryResultToDescriptor(final SqlQueryResult result) {
        final String id = result.getString(result.getColumnIndexByName(FeatureReportsTable.ID_COLUMN));
        final int payloadType = result.getInt(result.getColumnIndexByName(FeatureReportsTable.PAYLOAD_TYPE_COLUMN));
        final String payloadId = result.getString(result.getColumnIndexByName(FeatureReportsTable.PAYLOAD_ID_COLUMN));
        final String payloadCommand = result.getString(result.getColumnIndexByName(FeatureReportsTable.PAYLOAD_CMD_COLUMN));
        final String param = result.getString(result.getColumnIndexByName(FeatureReportsTable.PARAM_COLUMN));
        final String containerId = result.getString(result.getColumnIndexByName(FeatureReportsTable.CONTAINER_ID_COLUMN));
        final String extras = result.getString(result.getColumnIndexByName(FeatureReportsTable.EXTRAS_COLUMN));
        final int featureConfigurationStatus = result.getInt(result.getColumnIndexByName(FeatureReportsTable.FEATURE_STATUS_COLUMN));
        final int featureReportStatus = result.getInt(result.getColumnIndexByName(FeatureReportsTable.REPORT_STATUS_COLUMN));

        final FeatureReportData entityData = new FeatureReportData(payloadType, payloadId, payloadCommand, param, containerId, extras);
        return new FeatureReportDescriptor(
                id,
                entityData,
                FeatureConfigurationStatus.fromCode(featureConfigurationStatus),
                FeatureReportStatus.fromCode(featureReportStatus));
    }

    /**
     * @return Id of an existing record found by "payload_cmd", "param" and "container_id" combination,
     * or stores a new record and returns new generated id.
     */
    String getOrAddReport(final FeatureReport report) {
        // Matches on command, param and container; a null param or container drops that condition,
        // so the lookup then accepts a row with any value there.
        final Optional<FeatureReportDescriptor> optional = get(report.getPayloadCommand(), report.getParam(), report.getContainerId());
        if (optional.isPresent()) {
            return optional.get().getId();
        }
        // A new random id becomes the primary key of the inserted row.
        final String id = UUID.randomUUID().toString();
        final FeatureReportData entityData = new FeatureReportData(
                report.getPayloadTypeId(),
                report.getPayloadId(),
                report.getPayloadCommand(),
                report.getParam(),
                report.getContainerId(),
                report.getExtras());
        // The new row starts as PENDING whatever its feature status; addOrUpdateReport in the
        // service then calls updateStatusById to set the real report status.
        final FeatureReportDescriptor newDescriptor = new FeatureReportDescriptor(id, entityData, report.getStatus(), FeatureReportStatus.PENDING);
        store(newDescriptor);
        return id;
    }

    /**
     * Fetches the payload identifier for the payload object that matches the provided criteria
     *
     * @param payloadCommand Command used to identify the payload type
     * @param param          Param avaiable during processing
     * @param containerId    Container payload belongs to
     * @return Payload identifier
     */
    String getPayloadId(final String payloadCommand, final String param, final String containerId) {
        // A null command returns null without running any query.
        if (payloadCommand != null) {
            final Optional<FeatureReportDescriptor> descriptor = get(payloadCommand, param, containerId);
            if (descriptor.isPresent()) {
                // Only the first matching row is used; no ordering is requested, so with several
                // matches the database's row order decides.
                return descriptor.get().getPayloadId();
            }
        }
        return null;
    }

    /**
     * @return ready to send descriptors for each payload type if any exist.
     */
    public synchronized List<FeatureReportDescriptor> getReadyToSendDescriptors() {
        // Loads the whole table and groups it in memory by payload type; each call returns
        // descriptors of one type at most.
        final List<FeatureReportDescriptor> descriptors = getAll();
        final Set<Integer> payloadTypes = Iter.of(descriptors).map(FeatureReportDescriptor::getPayloadType).toSet();
        final Predicate<FeatureReportDescriptor> isReadyToSend = d -> d.getReportStatus() == FeatureReportStatus.READY_TO_SEND;
        // Example: type 3 has one READY_TO_SEND row and one PENDING row, and type 5 has only
        // READY_TO_SEND rows. With the toggle on and type 3 reached first, the one ready type 3
        // row is returned. With the toggle off, type 3 is skipped and both type 5 rows are
        // returned.
        for (Integer type : payloadTypes) {
            final Iter groupDescriptorList = Iter.of(descriptors).filter(d -> d.getPayloadType() == type);
            // Toggle on: returns the ready rows of the first type, in set iteration order, that
            // has any ready row, leaving its pending rows out.
            if (toggleRouter.isEnabled(ScriptParser.MC_199183_TOGGLE_ID)) {
                if (groupDescriptorList.any(isReadyToSend)) {
                    return groupDescriptorList.filter(isReadyToSend).toList();
                }
            } else if (groupDescriptorList.all(isReadyToSend)) {
                    // Toggle off: a group qualifies only when every row in it is READY_TO_SEND,
                    // and then the whole group is returned.
                    return groupDescriptorList.toList();
            }
        }
        // Also the result when the table is empty or no group qualifies.
        return Collections.emptyList();
    }

    protected synchronized void store(final FeatureReportDescriptor descriptor) {
        final Map<String, Object> values = convertToValues(descriptor);
        // Replacement makes this an upsert keyed by the id column; updateStatusById relies on it
        // to rewrite an existing row.
        helper.getDatabase().insertRowWithReplacement(FeatureReportsTable.TABLE_NAME, "", values);
    }

    /**
     * Delete operation
     *
     * @param ids collection of report IDs to be deleted
     */
    public synchronized void deleteByIds(final Iterable<String> ids) {
        // Each id is deleted with its own statement; an id with no row deletes nothing, and an
        // empty iterable does nothing.
        for (final String id : ids) {
            delete(id);
        }
    }

    /**
     * Retrieve a list of descriptors from a list of ids.
     *
     * @param ids iterable list of ids
     * @return list of descriptors
     */
    synchronized List<FeatureReportDescriptor> getDescriptorsFromId(Iterable<String> ids) {
        List<FeatureReportDescriptor> descriptors = new ArrayList<>();
        for (String id : ids) {
            // Ids with no row are skipped without error, so the result can be shorter than the
            // input while keeping its order.
            final Optional<FeatureReportDescriptor> optionalDescriptor = getById(id);
            if (optionalDescriptor.isPresent()) {
                descriptors.add(optionalDescriptor.get());
            }
        }
        return descriptors;
    }

    /**
     * Update the status of a record in the db
     * Notably the report status changes with the update of a feature status.
     * If feature status becomes UNDEFINED then the report status will be PENDING
     *
     * @param id            id of the record to be updated
     * @param featureStatus status of the feature config to be stored
     */
    synchronized void updateStatusById(final String id, final FeatureConfigurationStatus featureStatus) {
        // For an unknown id nothing is written.
        Optional<FeatureReportDescriptor> opDescriptor = getById(id);
        if (opDescriptor.isPresent()) {
            opDescriptor.get().setFeatureStatus(featureStatus);
            // Every status other than UNDEFINED marks the row READY_TO_SEND, FAILURE and
            // REAPPLYING included. For example, SUCCESS stores feature code 0 with report code 1,
            // while UNDEFINED stores -1 with 0.
            opDescriptor.get().setReportStatus(featureStatus == FeatureConfigurationStatus.UNDEFINED ?
                    FeatureReportStatus.PENDING : FeatureReportStatus.READY_TO_SEND);
            // Writes the whole descriptor back, replacing the row with the same id.
            store(opDescriptor.get());
        }
    }

    /**
     * Lookup feature report description
     *
     * @param command              Payload command
     * @param param                Payload parameter
     * @param featureStatus        Payload feature status
     * @param featureReportStatus  Payload feature report status
     * @param containerId          The id of the container owning this feature
     * @return List of descriptors describing the feature reports
     */
    List<FeatureReportDescriptor> getMatching(final String command,
                                              final String param,
                                              final Integer featureStatus,
                                              final Integer featureReportStatus,
                                              final String containerId) {
        // The descriptors are built before try-with-resources closes the cursor, so the returned
        // list stays usable afterwards.
        try (SqlQueryResult cursor = lookupDescriptors(command, param, featureStatus, featureReportStatus, containerId)) {
            return cursorToList(cursor);
        }
    }

    /**
     * Deletes pending reports
     *
     * @param command Payload command for which to delete pending reports
     */
    int purgePendingReports(final String command) {
        // The PENDING code is formatted into the SQL text while the command is bound as an
        // argument; with code 0 the clause reads payload_cmd = ? AND report_status = 0.
        final String where = String.format("%s = ? AND %s = %s",
                FeatureReportsTable.PAYLOAD_CMD_COLUMN,
                FeatureReportsTable.REPORT_STATUS_COLUMN,
                FeatureReportStatus.PENDING.getCode());

        // Returns the number of rows deleted, which the service logs.
        return helper.getDatabase().deleteRows(FeatureReportsTable.TABLE_NAME, where, new String[]{command});
    }

    /**
     * Clear storage.
     */
    void clear() {
        // A null where clause and null arguments delete every row.
        helper.getDatabase().deleteRows(FeatureReportsTable.TABLE_NAME, null, null);
    }

    /**
     * Returns all records from the table of feature reports.
     *
     * @return List of feature report descriptor objects
     */
    List<FeatureReportDescriptor> getAll() {
        // Null columns, selection and ordering return all columns of all rows in the order the
        // database gives them.
        try (SqlQueryResult cursor = helper.getDatabase().query(
                FeatureReportsTable.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null)) {
            return cursorToList(cursor);
        }
    }

    /**
     * @param cursor Cursor object from a query against feature reports table
     * @return first row from cursor or empty {@link Optional}
     */
    private static Optional<FeatureReportDescriptor> getFirst(final SqlQueryResult cursor) {
        // A null cursor, or one with no rows, gives absent rather than an error.
        if (cursor != null && cursor.moveToFirstRow()) {
            return Optional.of(convertQueryResultToDescriptor(cursor));
        }

        return Optional.absent();
    }

    /**
     * Builds the column-to-value map for insertRowWithReplacement. Statuses are stored as integer
     * codes, which convertQueryResultToDescriptor maps back with fromCode.
     */
    private static Map<String, Object> convertToValues(final FeatureReportDescriptor descriptor) {
        final Map<String, Object> values = new HashMap<>();
        values.put(FeatureReportsTable.ID_COLUMN, descriptor.getId());
        values.put(FeatureReportsTable.PAYLOAD_TYPE_COLUMN, descriptor.getPayloadType());
        values.put(FeatureReportsTable.PAYLOAD_ID_COLUMN, descriptor.getPayloadId());
        values.put(FeatureReportsTable.PAYLOAD_CMD_COLUMN, descriptor.getPayloadCommand());
        values.put(FeatureReportsTable.PARAM_COLUMN, descriptor.getParam());
        values.put(FeatureReportsTable.CONTAINER_ID_COLUMN, descriptor.getContainerId());
        final String extras = descriptor.getExtras();
        // Extras are put only when non-null; otherwise the map has no entry for that column.
        if (extras != null) {
            values.put(FeatureReportsTable.EXTRAS_COLUMN, extras);
        }
        values.put(FeatureReportsTable.FEATURE_STATUS_COLUMN, descriptor.getFeatureStatus().getCode());
        values.put(FeatureReportsTable.REPORT_STATUS_COLUMN, descriptor.getReportStatus().getCode());

        return values;
    }

    private static List<FeatureReportDescriptor> cursorToList(final SqlQueryResult cursor) {
        final List<FeatureReportDescriptor> result = new ArrayList<>();
        if (cursor != null) {
            // moveToNextRow drives the loop, so rows are converted in the order the cursor yields
            // them; a null cursor gives an empty list.
            while (cursor.moveToNextRow()) {
                result.add(convertQueryResultToDescriptor(cursor));
            }
        }
        return result;
    }

    private Optional<FeatureReportDescriptor> get(final String payloadCommand, final String param, final String containerId) {
        // Only the first matching row is kept, and the cursor is closed once it has been
        // converted.
        try (SqlQueryResult cursor = lookupDescriptors(payloadCommand, param, null, null, containerId)) {
            return getFirst(cursor);
        }
    }

    private SqlQueryResult lookupDescriptors(final String payloadCommand,
                                             final String param,
                                             final Integer featureStatus,
                                             final Integer reportStatus,
                                             final String containerId) {
        final StringBuilder whereClauseBuilder = new StringBuilder();
        // The payload command condition is always present, so every lookup stays within one
        // command even when all other filters are null.
        whereClauseBuilder.append(FeatureReportsTable.PAYLOAD_CMD_COLUMN);
        whereClauseBuilder.append(" = ?");

        final List<String> whereArgs = new ArrayList<>();
        whereArgs.add(payloadCommand);

        // Each non-null filter adds an AND condition with a bound argument, keeping placeholders
        // and whereArgs in the same order. For example, command C, feature status 0 and container
        // K give payload_cmd = ? AND feature_status = ? AND container_id = ? with arguments C,
        // "0", K.
        if (param != null) {
            appendItems(whereClauseBuilder, whereArgs, FeatureReportsTable.PARAM_COLUMN, param);
        }

        if (featureStatus != null) {
            // Integer statuses are turned into strings because the arguments are passed as a
            // String array.
            appendItems(whereClauseBuilder, whereArgs, FeatureReportsTable.FEATURE_STATUS_COLUMN, String.valueOf(featureStatus));
        }

        if (reportStatus != null) {
            appendItems(whereClauseBuilder, whereArgs, FeatureReportsTable.REPORT_STATUS_COLUMN, String.valueOf(reportStatus));
        }

        if (containerId != null) {
            appendItems(whereClauseBuilder, whereArgs, FeatureReportsTable.CONTAINER_ID_COLUMN, containerId);
        }

        final String whereClause = whereClauseBuilder.toString();
        final String[] whereArgsArray = whereArgs.toArray(new String[whereArgs.size()]);
        return helper.getDatabase().query(
                FeatureReportsTable.TABLE_NAME,
                null,
                whereClause,
                whereArgsArray,
                null,
                null,
                null);
    }

    /**
     * Always prefixes AND, so it must only be called after the base command condition has been
     * written.
     */
    private static void appendItems(final StringBuilder whereClause, final List<String> whereArgs, final String columnName, final String value) {
        whereClause.append(" AND ");
        whereClause.append(columnName);
        whereClause.append(" = ?");
        whereArgs.add(value);
    }

    Optional<FeatureReportDescriptor> getById(final String id) {
        // Looks up by the primary key column, so at most one row is expected and getFirst takes
        // it.
        try (SqlQueryResult queryResult = helper.getDatabase().query(
                FeatureReportsTable.TABLE_NAME,
                null,
                FeatureReportsTable.ID_COLUMN + " = ?",
                new String[]{id},
                null,
                null,
                null)) {
            return getFirst(queryResult);
        }
    }

    private void delete(final String id) {
        // Deletes by id alone; the row count returned by deleteRows is not used.
        helper.getDatabase().deleteRows(
                FeatureReportsTable.TABLE_NAME,
                FeatureReportsTable.ID_COLUMN + " = ?",
                new String[]{id});
    }
}
