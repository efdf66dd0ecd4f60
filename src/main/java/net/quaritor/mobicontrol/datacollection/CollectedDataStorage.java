/*
 * Stores collected data records in the data_collection table, one row per save holding the
 * insertion time, item id, rule id, type id and raw payload. Reads fetch all rows for an item and
 * rule pair. For custom data items, each stored string payload is converted to the numeric type
 * configured in the DataCollection settings. Cleanup trims a pair's rows by deleting everything
 * older than the midpoint between its oldest and newest creation time, either always or only when
 * a row limit derived from a byte budget is exceeded.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.datacollection.item.CollectorFactory;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.StorageUtils;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.ParseUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectedDataStorage {
    /**
     * Divides the pair's time span when choosing the deletion cutoff; 2 places the cutoff at the
     * midpoint, so rows from the older half of the span are removed.
     */
    private static final long DIVIDER_COEF = 2;
    private static final Logger LOGGER = LoggerFactory.getLogger(CollectedDataStorage.class);
    private final DatabaseHelper databaseHelper;
    private final TimeService timeService;
    private final SettingsStorage settingsStorage;

    @Inject
    public CollectedDataStorage(final DatabaseHelper databaseHelper,
                                final TimeService timeService,
                                final SettingsStorage settingsStorage) {
        this.databaseHelper = databaseHelper;
        this.timeService = timeService;

        this.settingsStorage = settingsStorage;
    }

    /**
     * Each call inserts a new row and never replaces earlier rows for the same item and rule, so
     * the table grows until a cleanup or removeData call deletes rows.
     */
    public synchronized void save(final CollectedDataRecord dataItem) {
        databaseHelper.getDatabase().insertNewRow(
                CollectedDataStorage.Table.NAME, null, getMappedValues(dataItem));
    }

    /**
     * Returns one aggregate row with the count, oldest and newest create_time for the record's
     * item id and rule id. The column order matches Table.COLUMN_FIRST, COLUMN_SECOND and
     * COLUMN_THIRD.
     */
    private SqlQueryResult createQueryResultForDataRecord(final CollectedDataRecord dataItem) {
        return databaseHelper.getDatabase().query(
                Table.NAME,
                new String[]{
                        "count(*)",
                        "min(" + Table.CREATE_TIME_FIELD + ")",
                        "max(" + Table.CREATE_TIME_FIELD + ")"
                },
                Table.COLLECTION_ITEM_CONDITION,
                new String[]{
                        String.valueOf(dataItem.getItemId()),
                        String.valueOf(dataItem.getRuleId())
                },
                null,
                null,
                null);
    }

    /**
     * Null condition and arguments delete every row of the table, across all items and rules.
     */
    public void removeAllData() {
        databaseHelper.getDatabase().deleteRows(CollectedDataStorage.Table.NAME, null, null);
    }

    /**
     * Trims whatever the row count is. For example, oldest 1000 and newest 3000 give a cutoff of
     * 2000, so rows created before 2000 are deleted.
     */
    public void cleanup(final CollectedDataRecord dataItem) {
        SqlQueryResult sqlQueryResult = null;
        try {
            long oldestRecordTimestamp;
            long newestRecordTimestamp;
            sqlQueryResult = createQueryResultForDataRecord(dataItem);
            if (sqlQueryResult.moveToFirstRow()) {
                oldestRecordTimestamp = sqlQueryResult.getLong(Table.COLUMN_SECOND);
                newestRecordTimestamp = sqlQueryResult.getLong(Table.COLUMN_THIRD);
            } else {
                // Without a row both bounds are 0, so the cutoff is 0 and the delete matches only
                // rows created before time 0.
                oldestRecordTimestamp = 0;
                newestRecordTimestamp = 0;
            }

            removeData(dataItem, oldestRecordTimestamp, newestRecordTimestamp);
        } finally {
            // The query result is closed even when reading it or deleting throws.
            StorageUtils.closeQueryResult(sqlQueryResult);
        }
    }

    public void cleanup(final CollectedDataRecord dataItem, final long maxStorage) {

        final long payloadLength = dataItem.getData().getLength();
        // This record's payload length is used as the size of every stored row, and integer
        // division rounds down: a 1000-byte budget with 64-byte payloads allows 15 rows.
        final long maxRecordsCount = maxStorage / payloadLength;

        SqlQueryResult sqlQueryResult = null;
        try {
            long recordsCount;
            long oldestRecordTimestamp;
            long newestRecordTimestamp;
            sqlQueryResult = createQueryResultForDataRecord(dataItem);
            if (sqlQueryResult.moveToFirstRow()) {
                recordsCount = sqlQueryResult.getLong(Table.COLUMN_FIRST);
                oldestRecordTimestamp = sqlQueryResult.getLong(Table.COLUMN_SECOND);
                newestRecordTimestamp = sqlQueryResult.getLong(Table.COLUMN_THIRD);
            } else {
                recordsCount = 0;
                oldestRecordTimestamp = 0;
                newestRecordTimestamp = 0;
            }
            // The comparison is strict: 16 rows against a limit of 15 trigger the midpoint trim,
            // while 15 rows do not. One trim can still leave more rows than the limit if most of
            // them were created after the midpoint.
            if (recordsCount > maxRecordsCount) {
                removeData(dataItem, oldestRecordTimestamp, newestRecordTimestamp);
            }
        } finally {
            StorageUtils.closeQueryResult(sqlQueryResult);
        }
    }

    public synchronized List<CollectedDataRecord> getCollectedDataForItem(final CollectedItem item) {
        // Custom data items store their value as a string. Their target type comes from the item's
        // "I" plus id entry in the DataCollection settings section, whose PT key holds the numeric
        // type id.
        final boolean isCustomDataItem = CollectorFactory.isCustomDataItem(item.getId());
        // Kept when PT is missing or not an integer. Non-custom items ignore it, because each of
        // their rows carries its own stored type.
        CollectedItemType type = CollectedItemType.COLLECTION_TYPE_STRING;
        if (isCustomDataItem) {
            final String itemValue = settingsStorage.getSection("DataCollection")
                    .get("I" + item.getId())
                    .getString()
                    .or("");

            final KeyValueString keyValueString = new KeyValueString(itemValue);
            final String stringType = keyValueString.getString("PT");
            final Optional<Integer> optionalType = ParseUtils.parseInteger(stringType);
            if (optionalType.isPresent()) {
                // An integer that matches no CollectedItemType makes fromId throw
                // IllegalStateException out of this method.
                type = CollectedItemType.fromId(optionalType.get());
            } else {
                LOGGER.warn("Failed to parse PT value [{}] as integer", stringType);
            }
        }

        return getCollectedDataForItemWithType(item, type, isCustomDataItem);
    }

    private void removeData(final CollectedDataRecord dataItem, final long oldestRecordTimestamp, final long newestRecordTimestamp) {
        removeData(dataItem.getItemId(), dataItem.getRuleId(), oldestRecordTimestamp, newestRecordTimestamp);
    }

    private void removeData(final int itemId, final int ruleId, final long oldestRecordTimestamp, final long newestRecordTimestamp) {
        // The cutoff is oldest + (newest - oldest) / 2 in integer math, for example 1000 + (3001 -
        // 1000) / 2 = 2000. Halving the difference avoids summing the two timestamps.
        final long timestampBefore = oldestRecordTimestamp + (newestRecordTimestamp - oldestRecordTimestamp) / DIVIDER_COEF;
        removeData(itemId, ruleId, timestampBefore);
    }

    public synchronized void removeData(final int itemId, final int ruleId, final long timestampBefore) {
        // Deletes this item and rule's rows whose create_time is strictly below timestampBefore; a
        // row created exactly at the cutoff stays.
        final int rowsDeleted = databaseHelper.getDatabase().deleteRows(Table.NAME, Table.COLLECTION_ITEM_CONDITION_AND_TIME, new String[]{
                String.valueOf(itemId),
                String.valueOf(ruleId),
                String.valueOf(timestampBefore)
        });
        // Deleting nothing only logs a warning; the method returns nothing, so callers cannot tell
        // that case apart.
        if (rowsDeleted == 0) {
            LOGGER.warn("There are no collected items for id {} and ruleid {}", itemId, ruleId);
        }
    }

    private Map<String, Object> getMappedValues(final CollectedDataRecord dataRecord) {
        final Map<String, Object> record = new HashMap<>();
        // The row time is the storage time from TimeService, not any time held inside the payload.
        record.put(Table.CREATE_TIME_FIELD, timeService.getCurrentTime());
        record.put(Table.ITEM_ID_FIELD, dataRecord.getItemId());
        record.put(Table.ITEM_TYPE_FIELD, dataRecord.getType().id());
        record.put(Table.RULE_ID_FIELD, dataRecord.getRuleId());
        record.put(Table.PAYLOAD_FIELD, dataRecord.getData().toArray());
        return record;
    }

    private List<CollectedDataRecord> getCollectedDataForItemWithType(final CollectedItem item,
                                                                      final CollectedItemType customDataItemForcedType,
                                                                      final boolean isCustomDataItem) {
        final SqlQueryResult queryResult = databaseHelper.getDatabase()
                .query(
                        CollectedDataStorage.Table.NAME,
                        Table.getFields(),
                        Table.COLLECTION_ITEM_CONDITION,
                        new String[]{
                                String.valueOf(item.getId()),
                                String.valueOf(item.getRuleId())
                        },
                        null,
                        null,
                        CollectedDataStorage.Table.CREATE_TIME_FIELD,
                        null);

        final List<CollectedDataRecord> collectedData = new LinkedList<>();
        try {
            while (queryResult.moveToNextRow()) {
                // Column indexes are looked up by name on each row, so the order of Table.FIELDS
                // does not matter here.
                final int typeIndex = queryResult.getColumnIndexByName(CollectedDataStorage.Table.ITEM_TYPE_FIELD);
                final CollectedItemType type = CollectedItemType.fromId(queryResult.getInt(typeIndex));

                final int payloadIndex = queryResult.getColumnIndexByName(CollectedDataStorage.Table.PAYLOAD_FIELD);
                final byte[] payload = queryResult.getBlob(payloadIndex);
                // Custom data rows drop their stored type and are rebuilt with the configured type
                // and a converted payload. Other rows keep the type and payload exactly as stored.
                if (isCustomDataItem) {
                    collectedData.add(new CollectedDataRecord(
                            item.getId(), item.getRuleId(), customDataItemForcedType, convertCustomDataItemForType(customDataItemForcedType, payload)));
                } else {
                    collectedData.add(new CollectedDataRecord(item.getId(), item.getRuleId(), type, new SotiDataBuffer(payload)));
                }
            }

        } finally {
            StorageUtils.closeQueryResult(queryResult);
        }

        return collectedData;
    }

    /**
     * The custom payload is an 8-byte timestamp followed by a string. For FLOAT, INT and BIGINT,
     * the result keeps those 8 bytes and appends the parsed number little-endian; for example, INT
     * with the string 42 becomes the timestamp plus 2A 00 00 00. Every other type returns the
     * stored payload unchanged.
     */
    private static SotiDataBuffer convertCustomDataItemForType(final CollectedItemType type, final byte[] payload) {
        final SotiDataBuffer sotiDataBuffer = new SotiDataBuffer(false, payload, Long.SIZE / Byte.SIZE, payload.length - Long.SIZE / Byte.SIZE);
        String customStringData = null;
        try {
            // custom string data goes after the 8-byte timestamp
            customStringData = sotiDataBuffer.readString();
        } catch (IOException e) {
            // On a read failure customStringData stays null and is still handed to the parse
            // helper below.
            LOGGER.warn("Failed to parse soti buffer as String, [{}]", payload, e);
        }

        SotiDataBuffer result = new SotiDataBuffer();
        try {
            result.write(payload, 0, Long.SIZE / Byte.SIZE); // timestamp is copied as its first 8 bytes.
        } catch (IOException e) {
            LOGGER.warn("Failed to write timestamp, [{}]", payload, e);
        }

        final boolean savedBigEndian = result.isBigEndian();
        result.setBigEndian(false); // the value is written little-endian, then the original setting is restored.
        switch (type) {
            case COLLECTION_TYPE_FLOAT:
                parseStringAndWriteAsFloat(customStringData, result);
                break;
            case COLLECTION_TYPE_INT:
                parseStringAndWriteAsInt(customStringData, result);
                break;
            case COLLECTION_TYPE_BIGINT:
                parseStringAndWriteAsLong(customStringData, result);
                break;
            default:
                // return SotiDataBuffer as is, as if we just read it
                result = new SotiDataBuffer(payload);
                break;
        }
        // In the default branch, this applies the saved byte order to the freshly built
        // replacement buffer.
        result.setBigEndian(savedBigEndian);
        return result;
    }

    /**
     * Each parse helper writes 0 when the text is not a valid number of its type, so a value is
     * always appended after the timestamp.
     */
    private static void parseStringAndWriteAsFloat(final String floatString, final SotiDataBuffer result) {
        final Optional<Float> optionalValue = ParseUtils.parseFloat(floatString);
        if (optionalValue.isPresent()) {
            result.writeFloat(optionalValue.get());
        } else {
            LOGGER.warn("Failed to collect data [{}] as float", floatString);
            result.writeFloat(0);
        }
    }

    private static void parseStringAndWriteAsInt(final String integerString, final SotiDataBuffer result) {
        final Optional<Integer> optionalValue = ParseUtils.parseInteger(integerString);
        if (optionalValue.isPresent()) {
            result.writeInt(optionalValue.get());
        } else {
            LOGGER.warn("Failed to collect data [{}] as integer", integerString);
            result.writeInt(0);
        }
    }

    private static void parseStringAndWriteAsLong(final String longString, final SotiDataBuffer result) {
        final Optional<Long> optionalValue = ParseUtils.parseLong(longString);
        if (optionalValue.isPresent()) {
            result.writeLong(optionalValue.get());
        } else {
            LOGGER.warn("Failed to collect data [{}] as long", longString);
            result.writeLong(0);
        }
    }

    /**
     * Table and column names, plus the SQL conditions shared by the queries and deletes above. The
     * ? placeholders are bound in the order item_id, rule_id, then create_time.
     */
    public static final class Table {

        public static final String NAME = "data_collection";
        static final String CREATE_TIME_FIELD = "create_time";
        static final String ITEM_ID_FIELD = "item_id";
        static final String ITEM_TYPE_FIELD = "item_type";
        static final String RULE_ID_FIELD = "rule_id";
        static final String PAYLOAD_FIELD = "payload";
        /**
         * Positions of count(*), min(create_time) and max(create_time) in the aggregate query's
         * column list.
         */
        static final int COLUMN_FIRST = 0;
        static final int COLUMN_SECOND = 1;
        static final int COLUMN_THIRD = 2;
        static final String COLLECTION_ITEM_CONDITION = "(" + ITEM_ID_FIELD + "=?) AND (" + RULE_ID_FIELD + "=?)";
        static final String COLLECTION_ITEM_CONDITION_AND_TIME = COLLECTION_ITEM_CONDITION
                + " AND (" + CREATE_TIME_FIELD + "<?)";

        private static final String[] FIELDS = {
                ITEM_ID_FIELD,
                ITEM_TYPE_FIELD,
                RULE_ID_FIELD,
                PAYLOAD_FIELD,
                CREATE_TIME_FIELD
        };

        private Table() {
        }

        public static String[] getFields() {
            // Returns a copy so callers cannot change the shared field array.
            return FIELDS.clone();
        }

    }

}
