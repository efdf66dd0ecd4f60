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
            "CREATE TABLE IF NOT EXISTS " + RecordModeStorage.TABLE + " ("
                    + RecordModeStorage.FIELD_ID + " TEXT PRIMARY KEY, " + RecordModeStorage.FIELD_BLOB + " TEXT)",
            "CREATE TABLE IF NOT EXISTS messages (_id TEXT PRIMARY KEY, text TEXT, title TEXT, date INTEGER, read INTEGER, "
                    + "timeout INTEGER, buttons TEXT, icon INTEGER, has_text_box INTEGER, text_box_default_text TEXT)",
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
