/*
 * Keeps an SQL audit table of TEM snapshots, controlled by a keepDataDays setting. When the
 * setting is positive, each created snapshot adds one row per app. Deleting a section then stamps
 * its open rows with deleted_at and purges rows deleted more than that many days ago. When the
 * setting is zero or unset, nothing is recorded and deletion empties the whole table.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficSnapshotV;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.ValRxTx;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.sql.SqlDatabase;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

/**
 * Keeps audit records of TEM snapshot creation and deletion.
 */
public class TemAuditLogStorage {

    public static final String TEM_AUDIT_LOG_TABLE = "tem_audit_log";

    private static final long MILLISECONDS_IN_A_DAY = 24 * 3600 * 1000;

    private static final String TEM_AUDIT_SECTION = "TemAudit";
    /**
     * SimpleDateFormat is not thread-safe, so it is only used through the synchronized
     * getSqlDateString; this fixed-width pattern sorts as text in time order, which the string
     * comparison in deleteOldData relies on.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final StorageKey KEEP_DATA_DAYS_KEY = StorageKey.forSectionAndKey(TEM_AUDIT_SECTION, "keepDataDays");

    private final DatabaseHelper databaseHelper;
    private final SettingsStorage settingsStorage;

    @Inject
    public TemAuditLogStorage(DatabaseHelper databaseHelper, SettingsStorage settingsStorage) {
        this.databaseHelper = databaseHelper;
        this.settingsStorage = settingsStorage;
    }

    private static String getCurrentDatetimeString() {
        return getSqlDateString(new Date());
    }

    private static synchronized String getSqlDateString(Date now) {
        return DATE_FORMAT.format(now);
    }

    public void recordTemSnapshotCreation(String extraData, TrafficSnapshotV snapshot) {
        if (getKeepDataDays() > 0) {
            SqlDatabase sqlDb = databaseHelper.getDatabase();

            Map<String, Object> params = new HashMap<String, Object>();
            // One timestamp for the whole snapshot, so all its rows share created_at; the params
            // map is reused and every key is overwritten on each pass.
            String datetime = getCurrentDatetimeString();

            for (Map.Entry<Integer, ValRxTx> entry : snapshot.getResults().entrySet()) {
                params.put("section", extraData);
                params.put("app_id", entry.getKey());
                ValRxTx val = entry.getValue();
                params.put("rx", val.rx());
                params.put("tx", val.tx());
                params.put("created_at", datetime);

                sqlDb.insertNewRow(TEM_AUDIT_LOG_TABLE, null, params);
            }
        }
    }

    public void recordTemSnapshotDeletion(String section) {
        SqlDatabase sqlDb = databaseHelper.getDatabase();

        int keepDataDays = getKeepDataDays();

        if (keepDataDays > 0) {
            // Only rows not yet stamped are marked, so deleting a section again keeps the earlier
            // deleted_at values.
            sqlDb.updateTable(TEM_AUDIT_LOG_TABLE, ImmutableMap.<String, Object>of("deleted_at", getCurrentDatetimeString()),
                    "deleted_at IS NULL AND section = ?", new String[] {section});

            deleteOldData(sqlDb, keepDataDays);

        } else {
            deleteAllTemAuditLog(sqlDb);
        }
    }

    private int getKeepDataDays() {
        // Falls back to 0 when the setting has no integer value, which turns recording off.
        return settingsStorage.getValue(KEEP_DATA_DAYS_KEY).getInteger().or(0);
    }

    private static void deleteOldData(SqlDatabase sqlDb, int keepDataDays) {
        // Cutoff is now minus keepDataDays days; e.g. 7 days subtracts 7 * 86,400,000 =
        // 604,800,000 ms. Rows with NULL deleted_at never match the comparison, so rows not yet
        // deleted stay.
        sqlDb.deleteRows(TEM_AUDIT_LOG_TABLE,
                "deleted_at < ?",
                new String[] {getSqlDateString(new Date(new Date().getTime() - keepDataDays * MILLISECONDS_IN_A_DAY))});
    }

    private static void deleteAllTemAuditLog(SqlDatabase sqlDb) {
        sqlDb.deleteRows(TEM_AUDIT_LOG_TABLE, null, null);
    }

}
