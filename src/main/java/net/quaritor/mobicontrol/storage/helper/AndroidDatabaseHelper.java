package net.quaritor.mobicontrol.storage.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.script.RecordModeStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageTable;
import net.quaritor.mobicontrol.sql.AndroidSqlDatabase;
import net.quaritor.mobicontrol.sql.SqlDatabase;
import net.quaritor.mobicontrol.sql.SqlReadOnlyDatabase;
import net.quaritor.mobicontrol.storage.StorageName;
import net.quaritor.mobicontrol.storage.StorageVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The agent's database on Android's SQLite, with the tables the storages query.
 */
@Singleton
public class AndroidDatabaseHelper implements DatabaseHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidDatabaseHelper.class);

    static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS " + SettingsStorageTable.TABLE_NAME + " ("
                    + SettingsStorageTable.ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SettingsStorageTable.NAME_COLUMN + " TEXT UNIQUE, "
                    + SettingsStorageTable.VALUE_COLUMN + " TEXT)",
            "CREATE TABLE IF NOT EXISTS data_collection (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, "
                    + "item_type INTEGER, rule_id INTEGER, payload BLOB, create_time INTEGER)",
            "CREATE TABLE IF NOT EXISTS feature_reports (id TEXT PRIMARY KEY, payload_type INTEGER, payload_id TEXT, "
                    + "payload_cmd TEXT, param TEXT, extras TEXT, container_id TEXT, feature_status INTEGER, "
                    + "report_status INTEGER)",
            "CREATE TABLE IF NOT EXISTS tem_audit_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, section TEXT, app_id INTEGER, "
                    + "rx INTEGER, tx INTEGER, created_at TEXT, deleted_at TEXT)",
            "CREATE TABLE IF NOT EXISTS pending_geofence_alerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, "
                    + "event INTEGER, fenceId INTEGER, latitude REAL, longitude REAL, TZ TEXT)",
            "CREATE TABLE IF NOT EXISTS " + RecordModeStorage.TABLE + " ("
                    + RecordModeStorage.FIELD_ID + " TEXT PRIMARY KEY, " + RecordModeStorage.FIELD_BLOB + " TEXT)",
            "CREATE TABLE IF NOT EXISTS ds_message (create_time INTEGER, payload TEXT)",
    };

    private final SQLiteOpenHelper openHelper;
    private AndroidSqlDatabase database;

    @Inject
    public AndroidDatabaseHelper(final Context context, @StorageName final String name, @StorageVersion final Integer version) {
        openHelper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
                createTables(db);
            }
        };
    }

    private static void createTables(final SQLiteDatabase db) {
        for (final String table : TABLES) {
            db.execSQL(table);
        }
    }

    @Override
    public synchronized void open() {
        if (database == null || !database.isOpen()) {
            database = new AndroidSqlDatabase(openHelper.getWritableDatabase());
            LOGGER.debug("database opened");
        }
    }

    @Override
    public synchronized void close() {
        openHelper.close();
        database = null;
        LOGGER.debug("database closed");
    }

    @Override
    public SqlReadOnlyDatabase getReadableDatabase() {
        return getDatabase();
    }

    @Override
    public synchronized SqlDatabase getDatabase() {
        open();
        return database;
    }
}
