/*
 * Persists geofence alerts that could not be sent in the pending_geofence_alerts table and reads
 * them back. Each alert becomes one row, with column names taken from the nested Table class. The
 * event is saved as its int code and restored with McEvent.fromInt. Rows are deleted by matching
 * time, and getAlerts returns them ordered by _id.
 */
package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.sql.SqlDatabase;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores pending geofence alerts in the database.
 */
public class GeofenceAlertStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeofenceAlertStorage.class);

    private final DatabaseHelper databaseHelper;

    @Inject
    public GeofenceAlertStorage(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * Assert rejects null. The row is written with the database's insert-with-replacement call,
     * using the six values from getContentValues.
     */
    public void store(GeofenceAlert data) {
        Assert.notNull(data, "data parameter can't be null.");

        LOGGER.debug("Call - {}", data.toString());
        getDatabase().insertRowWithReplacement(Table.NAME, "", getContentValues(data));
        LOGGER.debug("Call - end");
    }

    /**
     * Keys are Table column names; _id is not set here.
     */
    private static Map<String, Object> getContentValues(GeofenceAlert data) {
        Map<String, Object> map = new HashMap<>();
        map.put(Table.TIME_KEY, data.getTime());
        map.put(Table.EVENT_KEY, data.getEvent().toInt());
        map.put(Table.FENCE_ID_KEY, data.getFenceId());
        map.put(Table.LATITUDE_KEY, data.getLatitude());
        map.put(Table.LONGITUDE_KEY, data.getLongitude());
        map.put(Table.TIME_ZONE_KEY, data.getTimeZone());

        return map;
    }

    /**
     * Matches on time only, so every row with the same millisecond time is removed, not just the
     * row for this alert.
     */
    public void delete(GeofenceAlert data) {
        Assert.notNull(data, "data parameter can't be null.");

        LOGGER.debug("Call - {}", data.toString());
        getDatabase().deleteRows(Table.NAME, Table.TIME_KEY + " = ?", new String[] {String.valueOf(data.getTime())});
        LOGGER.debug("Call - end");
    }

    /**
     * Returns an empty list when the table has no rows or the query returns null. The cursor is
     * closed in finally even if building an alert throws.
     */
    public List<GeofenceAlert> getAlerts() {
        SqlDatabase db = databaseHelper.getDatabase();
        List<GeofenceAlert> list = new ArrayList<>();

        SqlQueryResult cursor = db.query(Table.NAME, Table.COLUMNS, null, null, null, null, Table.ID);
        if (cursor != null) {
            try {
                while (cursor.moveToNextRow()) {
                    list.add(createFromQueryResult(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Each column index is looked up by name, so this does not depend on the order of COLUMNS.
     */
    private static GeofenceAlert createFromQueryResult(SqlQueryResult cursor) {
        long time = cursor.getLong(cursor.getColumnIndexByName(Table.TIME_KEY));
        McEvent event = McEvent.fromInt(cursor.getInt(cursor.getColumnIndexByName(Table.EVENT_KEY)));
        int fenceId = cursor.getInt(cursor.getColumnIndexByName(Table.FENCE_ID_KEY));
        double latitude = cursor.getDouble(cursor.getColumnIndexByName(Table.LATITUDE_KEY));
        double longitude = cursor.getDouble(cursor.getColumnIndexByName(Table.LONGITUDE_KEY));
        String timeZone = cursor.getString(cursor.getColumnIndexByName(Table.TIME_ZONE_KEY));
        return new GeofenceAlert(time, event, fenceId, latitude, longitude, timeZone);
    }

    protected SqlDatabase getDatabase() {
        return databaseHelper.getDatabase();
    }

    /**
     * Describes database table schema.
     */
    public static final class Table {
        static final String NAME = "pending_geofence_alerts";
        static final String ID = "_id";
        static final String TIME_KEY = "time";
        static final String EVENT_KEY = "event";
        static final String FENCE_ID_KEY = "fenceId";
        static final String LATITUDE_KEY = "latitude";
        static final String LONGITUDE_KEY = "longitude";
        static final String TIME_ZONE_KEY = "TZ";

        /**
         * Projection for getAlerts; it includes _id, which createFromQueryResult does not read.
         */
        private static final String[] COLUMNS = new String[] {ID, TIME_KEY, EVENT_KEY, FENCE_ID_KEY, LATITUDE_KEY, LONGITUDE_KEY, TIME_ZONE_KEY};

        private Table() {
        }
    }

}
