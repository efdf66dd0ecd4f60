/*
 * Opens and creates the agent's single SQLite database through Android's SQLiteOpenHelper and
 * hands it to the storages wrapped as an AndroidSqlDatabase. The database name and schema version
 * come from the StorageName and StorageVersion bindings, and the helper's onCreate and onUpgrade
 * both run the TABLES statements. Callers need not call open first: getDatabase and
 * getReadableDatabase open the database when needed. close drops the wrapper, so the next call
 * opens a fresh one. open, close and getDatabase share the instance lock, so the wrapper field is
 * swapped under the same lock that guards its reads.
 */
package net.quaritor.mobicontrol.storage.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.packager.PackageDescriptorTable;
import net.quaritor.mobicontrol.packager.PackageStatusReportTable;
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

    /**
     * The statements run in array order on every create and every upgrade. Each one uses CREATE
     * TABLE IF NOT EXISTS, so running them on an existing database only adds the tables that are
     * missing and leaves present tables and their columns as they are. The package descriptor and
     * status report columns are listed without types, which SQLite accepts; the only typed column
     * among them is the descriptor id. A new table goes at the end with IF NOT EXISTS kept, or an
     * upgrade would fail on a table that already exists.
     */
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
            "CREATE TABLE IF NOT EXISTS pending_actions (_id TEXT PRIMARY KEY, type TEXT, title TEXT, description TEXT, "
                    + "message_destination TEXT, message_action TEXT, bundle TEXT, priority INTEGER)",
            "CREATE TABLE IF NOT EXISTS " + PackageDescriptorTable.TABLE_NAME + " ("
                    + PackageDescriptorTable.ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PackageDescriptorTable.NAME_COLUMN + ", " + PackageDescriptorTable.STATE_COLUMN + ", "
                    + PackageDescriptorTable.VERSION_COLUMN + ", " + PackageDescriptorTable.PACKAGE_ID_COLUMN + ", "
                    + PackageDescriptorTable.INSTALL_DATE_COLUMN + ", " + PackageDescriptorTable.CONTENT_DOWNLOADED_COLUMN + ", "
                    + PackageDescriptorTable.SERVER_EXTRA_DATA_COLUMN + ", " + PackageDescriptorTable.NO_UNINSTALL + ", "
                    + PackageDescriptorTable.IS_BACKUP + ", " + PackageDescriptorTable.INSTALL_ORDER + ", "
                    + PackageDescriptorTable.INSTALL_WINDOWS + ", " + PackageDescriptorTable.IS_WINDOW_UTC + ", "
                    + PackageDescriptorTable.PACKAGE_VERSION_COLUMN + ", " + PackageDescriptorTable.USE_UTC + ", "
                    + PackageDescriptorTable.CONTAINER_ID + ", " + PackageDescriptorTable.INSTALLATION_STATUS + ", "
                    + PackageDescriptorTable.DEPENDENCIES + ")",
            "CREATE TABLE IF NOT EXISTS " + PackageStatusReportTable.TABLE_NAME + " ("
                    + PackageStatusReportTable.PACKAGE_ID_COLUMN + ", " + PackageStatusReportTable.CONTAINER_ID_COLUMN + ", "
                    + PackageStatusReportTable.LOG_TIME_COLUMN + ", " + PackageStatusReportTable.DS_STATUS_COLUMN + ", "
                    + PackageStatusReportTable.PACKAGE_NAME_COLUMN + ", " + PackageStatusReportTable.PACKAGE_COMMAND_COLUMN + ", "
                    + PackageStatusReportTable.HAS_SCHEDULE_COLUMN + ", " + PackageStatusReportTable.SERVER_EXTRA_DATA_COLUMN + ", "
                    + PackageStatusReportTable.REPORTED_COLUMN + ")",
            "CREATE TABLE IF NOT EXISTS messages (_id TEXT PRIMARY KEY, text TEXT, title TEXT, date INTEGER, read INTEGER, "
                    + "timeout INTEGER, buttons TEXT, icon INTEGER, has_text_box INTEGER, text_box_default_text TEXT)",
            "CREATE TABLE IF NOT EXISTS certificate_inventory (alias TEXT, subject TEXT, issuer TEXT, serial TEXT, "
                    + "not_before INTEGER, not_after INTEGER, origin INTEGER, content BLOB, UNIQUE (issuer, serial))",
            "CREATE TABLE IF NOT EXISTS ds_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, create_time INTEGER, payload TEXT)",
            "CREATE TABLE IF NOT EXISTS api_allowed_apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, signature TEXT, "
                    + "permissions INTEGER)",
            "CREATE TABLE IF NOT EXISTS email_account_id_mapping (_id INTEGER PRIMARY KEY AUTOINCREMENT, mc_id TEXT, native_id TEXT, "
                    + "account_type TEXT, user_name TEXT, email_address TEXT, container_id TEXT)",
            "CREATE TABLE IF NOT EXISTS content_management (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER, "
                    + "virtual_path TEXT, system_path TEXT, is_folder INTEGER, file_id INTEGER, file_version INTEGER, "
                    + "local_version INTEGER, is_latest INTEGER, friendly_name TEXT, file_attr INTEGER, source_file TEXT, "
                    + "content_attr INTEGER, file_modification_date INTEGER, file_download_date INTEGER, version_no TEXT, "
                    + "description TEXT, read_status INTEGER, download_status INTEGER, not_before INTEGER, not_after INTEGER, "
                    + "file_size INTEGER, notes TEXT, labels TEXT, network_type INTEGER, on_demand INTEGER, arrive_time INTEGER)",
    };

    /**
     * Owns the platform connection. getWritableDatabase opens it on first use, and close releases
     * it.
     */
    private final SQLiteOpenHelper openHelper;
    /**
     * Wrapper over the open connection. It is null before the first open and again after close.
     */
    private AndroidSqlDatabase database;

    @Inject
    public AndroidDatabaseHelper(final Context context, @StorageName final String name, @StorageVersion final Integer version) {
        // The null cursor factory selects SQLite's default cursors. No file is created or opened
        // until open first calls getWritableDatabase.
        openHelper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
                // Upgrading from any older version only creates the tables that are missing; no
                // data is migrated or dropped.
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
        // Wraps a new connection only when there is no wrapper yet or the wrapper reports itself
        // closed. Otherwise the existing wrapper is kept, so repeated calls cost only the check.
        if (database == null || !database.isOpen()) {
            database = new AndroidSqlDatabase(openHelper.getWritableDatabase());
            LOGGER.debug("database opened");
        }
    }

    @Override
    public synchronized void close() {
        // Closing the helper closes the connection it handed out. Clearing the field makes the
        // next getDatabase call reopen the database instead of returning a closed wrapper.
        openHelper.close();
        database = null;
        LOGGER.debug("database closed");
    }

    /**
     * Returns the same writable database that getDatabase gives, typed as read-only so callers see
     * only the query side.
     */
    @Override
    public SqlReadOnlyDatabase getReadableDatabase() {
        return getDatabase();
    }

    @Override
    public synchronized SqlDatabase getDatabase() {
        // Opening first means callers get a usable database even after close, at the cost of
        // reopening the file.
        open();
        return database;
    }
}
