/*
 * Keeps each setting as one table row and rebuilds SettingsStorageSection objects from query
 * results. Single-key reads, writes and deletes match the name exactly with =. Section and prefix
 * operations use LIKE patterns, and their argument has its LIKE wildcards escaped first. Values
 * whose names start with the Wi-Fi password or reset-token keys pass through the injected cipher
 * on write and read; other values are stored as given. Every query cursor is closed in a finally
 * block.
 */
package net.quaritor.mobicontrol.settings;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import java.util.concurrent.ConcurrentHashMap;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.sql.SqlDatabase;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Stores the setting storage values into one sqlite table.
 * The fully qualified key (section.key) is stored in one column together with the value.
 * The section and the key can be retrieved by splitting the stored key at the first dot.
 */
public class DatabaseSettingsStorage implements SettingsStorage {

    static final String SQLITE_ESCAPE_CHAR = "\\";
    static final String WHERE_STATEMENT_FOR_EXACT_SECTION_AND_KEY = SettingsStorageTable.NAME_COLUMN + " = ?";
    static final String WIFI_PW = "Wifi.PW";
    private static final String PW_RESET_TOKEN = "RESET_TOKEN.TOKEN";

    /**
     * Matches each backslash, underscore or percent sign; the replacement puts the escape
     * character before it, so Wifi_1 becomes Wifi\_1 and LIKE treats the underscore literally.
     */
    private static final String ESCAPE_MATCH_REGEX = "([" + Pattern.quote(SQLITE_ESCAPE_CHAR) + "_%])";
    private static final String ESCAPE_REPLACEMENT = Matcher.quoteReplacement(SQLITE_ESCAPE_CHAR) + "$1";
    private static final String WHERE_STATEMENT_FOR_EXACT_SECTION_AND_KEY_STARTS_WITH = buildWhereStatementWithLikeWildcards("%");
    /**
     * Appends a dot and a wildcard, so section Wifi matches Wifi.PW and Wifi.SSID but not Wifi2.PW
     * or a bare Wifi row.
     */
    static final String WHERE_STATEMENT_FOR_EXACT_SECTION = buildWhereStatementWithLikeWildcards(".%");
    /**
     * Prefix, then anything, then a dot: prefix Wifi matches Wifi.PW and WifiAp.SSID, giving
     * sections Wifi and WifiAp.
     */
    static final String WHERE_STATEMENT_FOR_SECTION_STARTS_WITH = buildWhereStatementWithLikeWildcards("%.%");
    private static final int SECTION_AND_KEY_SPLIT_LENGTH = 2;

    private final DatabaseHelper databaseHelper;
    private final SettingsStorageCipher settingsStorageCipher;

    private static final String UTF8 = "UTF-8";

    @Inject
    public DatabaseSettingsStorage(final DatabaseHelper databaseHelper, final SettingsStorageCipher settingsStorageCipher) {
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");

        this.databaseHelper = databaseHelper;
        this.settingsStorageCipher = settingsStorageCipher;
    }

    /**
     * Builds "name LIKE ? || '<pattern>' ESCAPE" with the backslash as escape character. The bound
     * argument supplies the literal start and the pattern supplies the wildcard tail, so arguments
     * go through escapeLikeWildcardsInString first.
     */
    private static String buildWhereStatementWithLikeWildcards(final String pattern) {
        return SettingsStorageTable.NAME_COLUMN + " LIKE ? || '" + pattern + "' ESCAPE '" + SQLITE_ESCAPE_CHAR + "'";
    }

    /**
     * Tests the full section.key string by prefix, so any key starting with Wifi.PW or
     * RESET_TOKEN.TOKEN is encrypted, not only those exact names.
     */
    private static boolean needsToBeStoredEncrypted(final String key) {
        return key.startsWith(WIFI_PW) || key.startsWith(PW_RESET_TOKEN);
    }

    /**
     * Reads the current row's value column. For names that need encryption, it turns the stored
     * text into UTF-8 bytes, decrypts them and decodes the result as UTF-8.
     */
    private String getDecryptedSelectively(final String key, final SqlQueryResult cursor) {
        String stringFromDb = cursor.getString(cursor.getColumnIndexByName(SettingsStorageTable.VALUE_COLUMN));
        if (needsToBeStoredEncrypted(key)) {
            byte[] encrypted = stringFromDb.getBytes(Charset.forName(UTF8));
            byte[] decrypted = settingsStorageCipher.decrypt(encrypted);
            return byteArrayToUtf8String(decrypted);
        } else {
            return stringFromDb;
        }
    }

    private static String byteArrayToUtf8String(final byte[] bytes) {
        return new String(bytes, Charset.forName(UTF8));
    }

    /**
     * Builds the name/value column map for insert or update. An encrypted value is stored as UTF-8
     * text, which round-trips because the AES cipher outputs an ASCII prefix plus Base64.
     */
    private Map<String, Object> getEncryptedSelectively(final String key, final String value) {
        Map<String, Object> fieldValuePairs = new HashMap<>();

        fieldValuePairs.put(SettingsStorageTable.NAME_COLUMN, key);

        if (needsToBeStoredEncrypted(key)) {
            byte[] valueBytes = value.getBytes(Charset.forName(UTF8));
            byte[] encryptedBytes = settingsStorageCipher.encrypt(valueBytes);

            fieldValuePairs.put(SettingsStorageTable.VALUE_COLUMN, byteArrayToUtf8String(encryptedBytes));
        } else {
            fieldValuePairs.put(SettingsStorageTable.VALUE_COLUMN, value);
        }
        return fieldValuePairs;
    }

    /**
     * Splits at the first dot only: a.b.c gives a and b.c, while a name with no dot gives the
     * whole name as section and an empty key.
     */
    private static String[] splitSectionAndKey(final String key) {
        String[] sectionAndKey = key.split("\\.", SECTION_AND_KEY_SPLIT_LENGTH);
        if (sectionAndKey.length == SECTION_AND_KEY_SPLIT_LENGTH) {
            return sectionAndKey;
        } else {
            // no dot found in key -> key is the section and key is empty
            return new String[]{key, ""};
        }
    }

    /**
     * Returns the section for this name, creating and registering an empty one the first time so
     * later rows of the same section join it.
     */
    private static SettingsStorageSection getSectionFromMap(final Map<String, SettingsStorageSection> sectionMap, final String sectionName) {
        SettingsStorageSection section = sectionMap.get(sectionName);
        if (section == null) {
            section = new SettingsStorageSection(sectionName);
            sectionMap.put(sectionName, section);
        }
        return section;
    }

    /**
     * Groups every cursor row by section name. The returned immutable list follows map iteration
     * order, not row order.
     */
    private List<SettingsStorageSection> fromCursor(final SqlQueryResult cursor) {
        final Map<String, SettingsStorageSection> sectionMap = new ConcurrentHashMap<>();

        while (cursor.moveToNextRow()) {
            String key = cursor.getString(cursor.getColumnIndexByName(SettingsStorageTable.NAME_COLUMN));
            String value = getDecryptedSelectively(key, cursor);

            String[] sectionAndKey = splitSectionAndKey(key);
            SettingsStorageSection settingsStorageSection = getSectionFromMap(sectionMap, sectionAndKey[0]);
            settingsStorageSection.put(sectionAndKey[1], StorageValue.fromString(value));
        }
        return ImmutableList.copyOf(sectionMap.values());
    }

    /**
     * Fills one section from rows already filtered to sectionName.%, requiring a non-empty key
     * part via Assert.hasLength; no matching rows give an empty section.
     */
    private SettingsStorageSection fromCursor(final String sectionName, final SqlQueryResult cursor) {
        SettingsStorageSection settingsStorageSection = new SettingsStorageSection(sectionName);

        while (cursor.moveToNextRow()) {
            String key = cursor.getString(cursor.getColumnIndexByName(SettingsStorageTable.NAME_COLUMN));
            String value = getDecryptedSelectively(key, cursor);

            String[] sectionAndKey = splitSectionAndKey(key);
            Assert.hasLength(sectionAndKey[1], "Invalid settings key: " + key);
            settingsStorageSection.put(sectionAndKey[1], StorageValue.fromString(value));
        }

        return settingsStorageSection;
    }

    /**
     * Escapes the LIKE wildcards and wraps the result as the single bind argument the LIKE
     * statements expect.
     */
    private static String[] escapeLikeWildcardsInString(final String name) {
        return new String[]{name.replaceAll(ESCAPE_MATCH_REGEX, ESCAPE_REPLACEMENT)};
    }

    private SqlQueryResult getItemByName(final String name) {
        String[] selectionArgs = {name};
        String selectionWithoutEncryptedWildcards = WHERE_STATEMENT_FOR_EXACT_SECTION_AND_KEY;
        return getResultForWhereCondition(selectionWithoutEncryptedWildcards, selectionArgs);
    }

    private SqlDatabase getDb() {
        return databaseHelper.getDatabase();
    }

    /**
     * An empty key string or empty value returns false and nothing is written, and a value without
     * a string form is stored as the empty string. An existing row with the exact name is updated,
     * otherwise a row is inserted; the result is true if the update changes at least one row or
     * the insert does not return -1.
     */
    @Override
    public boolean setValue(final StorageKey key, final StorageValue value) {
        String keyString = key.toKeyString();
        if (StringUtils.isEmpty(keyString) || value.isEmpty()) {
            return false;
        } else {
            String stringValue = value.getString().or("");

            Map<String, Object> fieldValuePairs = getEncryptedSelectively(keyString, stringValue);

            SqlQueryResult cursor = getItemByName(keyString);
            try {
                if (cursor.getNumberOfRows() > 0) {
                    String[] where = {keyString};
                    return getDb().updateTable(SettingsStorageTable.TABLE_NAME, fieldValuePairs, WHERE_STATEMENT_FOR_EXACT_SECTION_AND_KEY, where) > 0;
                } else {
                    return getDb().insertNewRow(SettingsStorageTable.TABLE_NAME, null, fieldValuePairs) != -1;
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Reads only the first matching row, decrypting it if the name requires; with no row it
     * returns StorageValue.empty().
     */
    @Override
    public StorageValue getValue(final StorageKey key) {
        final String keyString = key.toKeyString();
        SqlQueryResult cursor = getItemByName(keyString);
        try {
            if (cursor.getNumberOfRows() > 0) {
                cursor.moveToFirstRow();
                String value = getDecryptedSelectively(keyString, cursor);
                return new StorageValue(value);
            }
        } finally {
            cursor.close();
        }
        return StorageValue.empty();
    }

    @Override
    public void deleteKey(final StorageKey key) {
        Assert.notNull(key, "key parameter can't be null.");

        String[] selectionArgs = new String[]{key.toKeyString()};
        getDb().deleteRows(SettingsStorageTable.TABLE_NAME, WHERE_STATEMENT_FOR_EXACT_SECTION_AND_KEY, selectionArgs);
    }

    /**
     * Requires a non-empty key part. After escaping, it deletes every row whose name begins with
     * the full key string, so Wifi.PW also removes Wifi.PW2.
     */
    @Override
    public void deleteKeysStartsWith(final StorageKey key) {
        Assert.notNull(key, "key parameter can't be null.");
        Assert.isTrue(!StringUtils.isEmpty(key.getKey()), "StorageKey must have a key set!");

        String[] selectionArgs = escapeLikeWildcardsInString(key.toKeyString());
        getDb().deleteRows(SettingsStorageTable.TABLE_NAME, WHERE_STATEMENT_FOR_EXACT_SECTION_AND_KEY_STARTS_WITH, selectionArgs);
    }

    /**
     * Queries all three columns of the settings table; a null condition and null arguments select
     * every row, which getAllSections relies on.
     */
    private SqlQueryResult getResultForWhereCondition(final String whereCondition, final String[] whereValues) {
        return getDb().query(
                SettingsStorageTable.TABLE_NAME,
                true,
                SettingsStorageTable.getColumns(),
                whereCondition,
                whereValues,
                null,
                null,
                null,
                null);
    }

    /**
     * Uses the same escaped sectionName.% pattern as deleteSection, so it reads exactly the rows
     * deleteSection would remove.
     */
    @Override
    public SettingsStorageSection getSection(final String sectionName) {
        String[] sectionStringSelection = escapeLikeWildcardsInString(sectionName);

        SqlQueryResult cursor = getResultForWhereCondition(WHERE_STATEMENT_FOR_EXACT_SECTION, sectionStringSelection);
        try {
            return fromCursor(sectionName, cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<SettingsStorageSection> getAllSections() {
        SqlQueryResult cursor = getResultForWhereCondition(null, null);
        try {
            return fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<SettingsStorageSection> getSectionsWithPrefix(final String prefix) {
        String[] prefixStringSelection = escapeLikeWildcardsInString(prefix);

        SqlQueryResult cursor = getResultForWhereCondition(WHERE_STATEMENT_FOR_SECTION_STARTS_WITH, prefixStringSelection);
        try {
            return fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void deleteSection(final String sectionName) {
        getDb().deleteRows(SettingsStorageTable.TABLE_NAME, WHERE_STATEMENT_FOR_EXACT_SECTION, escapeLikeWildcardsInString(sectionName));
    }

    /**
     * Writes key by key through setValue, so empty values are skipped, per-key results are
     * ignored, and stored keys missing from the section stay in the table.
     */
    @Override
    public void setSection(final SettingsStorageSection settingsStorageSection) {
        String sectionName = settingsStorageSection.getName();
        for (String key : settingsStorageSection.keySet()) {
            StorageKey storageKey = StorageKey.forSectionAndKey(sectionName, key);
            StorageValue value = settingsStorageSection.get(key);

            setValue(storageKey, value);
        }
    }

}
