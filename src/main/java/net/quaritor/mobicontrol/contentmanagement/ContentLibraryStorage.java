/*
 * Keeps content library items, both files and virtual folders, as rows of one SQL table whose
 * column names live in the nested Table class. It also keeps the sort, filter and label settings
 * in a settings store. store() works out the item's system path and visible path, then creates or
 * reuses a row for each ancestor folder through createOrUpdateFolders and findItem. Only after
 * that does it insert or update the item's own row and merge its labels into the known and active
 * label sets. File listings keep rows whose not-before time has passed, group them by file id, and
 * keep only groups with a positive version that have not expired; listing results are then sorted
 * and filtered from the saved settings. Syncing works as a mark and sweep on LOCAL_VERSION: every
 * row written by store is set to 1, removeUnmatchedContent deletes the files and rows still at 0,
 * and unmarkContent then resets every row to 0.
 */
package net.quaritor.mobicontrol.contentmanagement;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.quaritor.mobicontrol.contentlibrary.ContentLibraryContentInfoItem;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.sql.SqlDatabase;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.sql.SqlReadOnlyDatabase;
import net.quaritor.mobicontrol.storage.StorageUtils;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.ui.NewItemCounter;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.func.collections.Iter;
import net.quaritor.mobicontrol.util.func.collections.Joiner;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operations on contents of the content library. This includes
 * virtual folders too.
 */
public class ContentLibraryStorage implements NewItemCounter {
    /**
     * Parent id given to top-level folder rows. createOrUpdateFolders starts from it, and
     * deleteAllContentFolders selects folders with this parent.
     */
    public static final long ROOT_ID = 0;
    /**
     * Settings section that holds every key below.
     */
    public static final String SECTION_CONTENT_MANAGEMENT = "ContentMgt";
    public static final StorageKey SORT_FLAG_KEY = StorageKey.forSectionAndKey(SECTION_CONTENT_MANAGEMENT, "SortFlag");
    public static final StorageKey SORT_ORDER_FLAG_KEY = StorageKey.forSectionAndKey(SECTION_CONTENT_MANAGEMENT, "SortOrderFlag");
    public static final StorageKey FILTER_FLAG_KEY = StorageKey.forSectionAndKey(SECTION_CONTENT_MANAGEMENT, "FilterFlag");
    /**
     * Labels currently enabled for filtering, kept as one string joined with LABELS_DELIMITER.
     */
    public static final StorageKey ACTIVE_LABELS_KEY = StorageKey.forSectionAndKey(SECTION_CONTENT_MANAGEMENT, "ActiveFilters");
    /**
     * Every label seen on stored items, kept in the same joined form. New labels are added here
     * and to the active set at the same time.
     */
    public static final StorageKey LABELS_KEY = StorageKey.forSectionAndKey(SECTION_CONTENT_MANAGEMENT, "Labels");
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentLibraryStorage.class);
    /**
     * Initial capacity for the column map filled by putValuesToResult, which puts 25 entries.
     */
    private static final int EXPECTED_NUMBER_OF_PAIRED_VALUES = 26;
    /**
     * Returned by findItem when no row has the requested virtual path.
     */
    private static final long INVALID_INDEX = -1;
    /**
     * Closes one "column=?" test and starts the next. For example, FILE_ID + VALUE_AND_AND +
     * FILE_VERSION + "=? " gives "file_id=? AND file_version=? ".
     */
    private static final String VALUE_AND_AND = "=? AND ";
    /**
     * Projection for queries whose rows go through fromQueryResult, which looks up each of its
     * columns by name.
     */
    private static final String[] ALL_FIELDS = new String[]{
            Table.ID,
            Table.FILE_ID,
            Table.PARENT_ID,
            Table.IS_FOLDER,
            Table.VIRTUAL_PATH,
            Table.SYSTEM_PATH,
            Table.LOCAL_VERSION,
            Table.FILE_VERSION,
            Table.IS_LATEST_VERSION,
            Table.FRIENDLY_NAME,
            Table.READ_STATE,
            Table.DOWNLOAD_STATE,
            Table.FILE_ATTR,
            Table.SOURCE_FILE,
            Table.VERSION_NO,
            Table.CONTENT_ATTR,
            Table.NOT_AFTER,
            Table.NOT_BEFORE,
            Table.FILE_MODIFICATION_DATE,
            Table.FILE_CREATE_DATE,
            Table.DESCRIPTION,
            Table.FILE_SIZE,
            Table.NOTES,
            Table.LABELS,
            Table.NETWORK_TYPE,
            Table.ON_DEMAND,
            Table.ARRIVE_TIME
    };
    /**
     * 3*24*60*60*1000 is 259,200,000, which fits in an int, so the int product is exact before it
     * is widened to long.
     */
    private static final long THREE_DAYS_IN_MILS = 3 * 24 * 60 * 60 * 1000;
    /**
     * Labels are stored in one column or setting, joined with this character.
     */
    private static final String LABELS_DELIMITER = "|";
    /**
     * String.split takes a regex, in which a bare "|" means alternation and would split the string
     * between every character, so the pipe is escaped.
     */
    private static final String LABELS_DELIMITER_REGEX = "\\" + LABELS_DELIMITER;
    private final SettingsStorage settingsStorage;
    private final DatabaseHelper databaseHelper;
    private final Environment environment;
    /**
     * Number of items dropped by the most recent getFilteredList call. Each listing that filters
     * overwrites it.
     */
    private int numberOfFiltered;

    /**
     * Only databaseHelper is checked for null; the other dependencies are kept as given.
     */
    @Inject
    public ContentLibraryStorage(final SettingsStorage settingsStorage, final DatabaseHelper databaseHelper, final Environment environment) {
        this.settingsStorage = settingsStorage;
        this.databaseHelper = databaseHelper;
        this.environment = environment;
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");
    }

    /**
     * Maps the current row to an item by looking up every column by name, so the query must return
     * all of these columns, as ALL_FIELDS or a null projection does. isNewFlag and expirationTime
     * are passed to the item unchanged.
     */
    private static ContentLibraryContentInfoItem fromQueryResult(final SqlQueryResult result, final boolean isNewFlag, final long expirationTime) {
        int index = result.getColumnIndexByName(Table.ID);
        final int id = result.getInt(index);

        index = result.getColumnIndexByName(Table.PARENT_ID);
        final int parentId = result.getInt(index);

        index = result.getColumnIndexByName(Table.FILE_ID);
        final int fileId = result.getInt(index);

        index = result.getColumnIndexByName(Table.FILE_VERSION);
        final int version = result.getInt(index);

        index = result.getColumnIndexByName(Table.VIRTUAL_PATH);
        final String vPath = result.getString(index);

        index = result.getColumnIndexByName(Table.SYSTEM_PATH);
        final String systemPath = result.getString(index);

        index = result.getColumnIndexByName(Table.SOURCE_FILE);
        final String fileName = result.getString(index);

        index = result.getColumnIndexByName(Table.IS_FOLDER);
        final int is_folder = result.getInt(index);

        index = result.getColumnIndexByName(Table.FRIENDLY_NAME);
        final String friendlyName = result.getString(index);

        index = result.getColumnIndexByName(Table.VERSION_NO);
        final String versionNo = result.getString(index);

        index = result.getColumnIndexByName(Table.FILE_ATTR);
        final int fileAttr = result.getInt(index);

        index = result.getColumnIndexByName(Table.CONTENT_ATTR);
        final int contentAttr = result.getInt(index);

        index = result.getColumnIndexByName(Table.FILE_MODIFICATION_DATE);
        final long fileModDate = result.getLong(index);

        index = result.getColumnIndexByName(Table.FILE_CREATE_DATE);
        final long fileCreateDate = result.getLong(index);

        index = result.getColumnIndexByName(Table.NOT_AFTER);
        final long notAfter = result.getLong(index);

        index = result.getColumnIndexByName(Table.NOT_BEFORE);
        final long notBefore = result.getLong(index);

        index = result.getColumnIndexByName(Table.DESCRIPTION);
        final String description = result.getString(index);

        index = result.getColumnIndexByName(Table.FILE_SIZE);
        final long fileSize = result.getLong(index);

        index = result.getColumnIndexByName(Table.NOTES);
        final String userNotes = result.getString(index);

        index = result.getColumnIndexByName(Table.LABELS);
        // The label column is trimmed and then split on the pipe, so "a|b" gives [a, b]. An empty
        // value gives a new empty ArrayList instead of a one-element list holding "".
        final String labelString = result.getString(index).trim();

        final List<String> labels = StringUtils.isEmpty(labelString) ? new ArrayList<String>() : Arrays.asList(labelString.split(LABELS_DELIMITER_REGEX));

        index = result.getColumnIndexByName(Table.NETWORK_TYPE);
        final int networkType = result.getInt(index);

        index = result.getColumnIndexByName(Table.READ_STATE);
        // Only a stored 1 counts as true; 0 or any other number gives false. The same rule holds
        // for the download and on-demand flags.
        final boolean isRead = (result.getInt(index).intValue() == 1);

        index = result.getColumnIndexByName(Table.DOWNLOAD_STATE);
        final boolean isDownloaded = (result.getInt(index).intValue() == 1);

        index = result.getColumnIndexByName(Table.ON_DEMAND);
        final boolean isOnDemand = (result.getInt(index).intValue() == 1);

        index = result.getColumnIndexByName(Table.ARRIVE_TIME);
        final long arriveTime = result.getLong(index);

        final ContentLibraryContentInfoItem contentInfoItem = new ContentLibraryContentInfoItem(id,
                fileId,
                version,
                fileModDate,
                fileCreateDate,
                vPath,
                friendlyName,
                description,
                versionNo,
                notBefore,
                notAfter,
                contentAttr,
                labels,
                networkType,
                fileName,
                fileAttr,
                fileSize,
                userNotes,
                isRead,
                isDownloaded,
                isOnDemand, systemPath, arriveTime, isNewFlag, expirationTime);

        // The constructor takes neither the parent id nor the folder flag, so both are set
        // afterwards.
        contentInfoItem.setParentId(parentId);
        contentInfoItem.setFolder(is_folder == 1);

        return contentInfoItem;
    }

    /**
     * Builds the column-to-value map for an insert or an update. The row id is not in it, so an
     * insert lets the database assign one and an update keeps the existing id.
     */
    private static Map<String, Object> getValuesFromItem(final ContentInfoItem item) {
        final Map<String, Object> result = new HashMap<>(EXPECTED_NUMBER_OF_PAIRED_VALUES);
        putValuesToResult(result, item);
        return result;
    }

    /**
     * Booleans become 1 or 0, and labels are joined with "|", so [a, b] becomes "a|b".
     * LOCAL_VERSION is forced to 1, so any row written through this map survives the next
     * removeUnmatchedContent.
     */
    private static void putValuesToResult(final Map<String, Object> result, final ContentInfoItem item) {
        result.put(Table.PARENT_ID, item.getParentId());
        result.put(Table.IS_FOLDER, (item.isFolder() == true) ? 1 : 0);
        result.put(Table.FILE_ID, item.getFileId());
        result.put(Table.FILE_VERSION, item.getFileVersion());
        result.put(Table.FILE_ATTR, item.getFileAttr());
        result.put(Table.FILE_MODIFICATION_DATE, item.getFileModDate());
        result.put(Table.FILE_CREATE_DATE, item.getFileCreateDate());
        result.put(Table.VIRTUAL_PATH, item.getvPathToFile());
        result.put(Table.FRIENDLY_NAME, item.getFriendlyName());
        result.put(Table.DESCRIPTION, item.getDescription());
        result.put(Table.VERSION_NO, item.getVersionNo());
        result.put(Table.NOT_BEFORE, item.getNotBefore());
        result.put(Table.NOT_AFTER, item.getNotAfter());
        result.put(Table.CONTENT_ATTR, item.getContentAttr());
        result.put(Table.FILE_SIZE, item.getFileSize());
        result.put(Table.NOTES, item.getUserNotes());
        result.put(Table.LABELS, Joiner.on(LABELS_DELIMITER).join(item.getLabels()));
        result.put(Table.NETWORK_TYPE, item.getNetworkType());
        result.put(Table.SOURCE_FILE, item.getSourceFile());
        result.put(Table.READ_STATE, item.isRead() ? 1 : 0);
        result.put(Table.DOWNLOAD_STATE, item.isDownloaded() ? 1 : 0);
        result.put(Table.SYSTEM_PATH, item.getSystemPath());
        result.put(Table.ON_DEMAND, item.isOnDemand() ? 1 : 0);
        result.put(Table.ARRIVE_TIME, item.getArriveTime());

        result.put(Table.LOCAL_VERSION, 1);
    }

    /**
     * Normalizes the item's virtual folder path, removes the "%contentmgmt%" placeholder, appends
     * the friendly name and drops one leading slash. For example, a normalized path
     * "%contentmgmt%/docs/" with name "a.pdf" gives "docs/a.pdf".
     */
    private static String getVisiblePath(final ContentInfoItem item) {
        String path = FileUtils.makeProperUnixPath(item.getvPathToFile());
        path = path.replace("%contentmgmt%", "");
        path = path + item.getFriendlyName();
        if (path.indexOf('/') == 0) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * The folder row takes the relative path from File.getPath and its last segment as the name,
     * under the parent id chosen by the caller.
     */
    private static ContentInfoItem createFolderContentRecord(final File folderFile, final long parentid, final String systemFolderRoot) {
        return ContentInfoItem.createNewFolder(parentid, folderFile.getPath(), systemFolderRoot, folderFile.getName());
    }

    /**
     * Lists only the subdirectories of folder that are not in ignoredFolders; regular files are
     * never returned.
     */
    private static File[] getSubFolders(final File folder, final Set<File> ignoredFolders) {
        return folder.listFiles(new FolderFilter(ignoredFolders));
    }

    /**
     * The raw TreeSet returns labels sorted and without duplicates, so "b|a|b" gives {a, b}. A
     * null or empty string gives an empty set.
     */
    private static Set<String> toSetOfLabels(final String labelString) {
        final Set labels = new TreeSet();

        if (labelString != null && labelString.length() > 0) {
            labels.addAll(Arrays.asList(labelString.split(LABELS_DELIMITER_REGEX)));
        }

        return labels;
    }

    /**
     * The new-item count shown elsewhere is the number of new, unread files.
     */
    @Override
    public int getNewItemCount() {
        return getNewFileCount();
    }

    /**
     * Returns the id of a row whose VIRTUAL_PATH equals visiblePath exactly, or INVALID_INDEX when
     * no row matches.
     */
    private long findItem(final String visiblePath) {
        long index = INVALID_INDEX;
        final SqlDatabase database = databaseHelper.getDatabase();
        SqlQueryResult result = null;
        try {
            final String selection = Table.VIRTUAL_PATH + "=?";
            final String[] selectionArgs = new String[]{visiblePath};
            result = database.query(Table.NAME,
                    new String[]{Table.ID},
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            // When several rows share the path, only the first is used.
            if (result.moveToFirstRow()) {
                final Integer index_column = result.getInt(result.getColumnIndexByName(Table.ID));
                index = index_column.intValue();
            }
        } finally {//this will happen even if exception is thrown
            closeQueryResult(result);
        }

        return index;
    }

    /**
     * Removes every row, since there is no where clause. Files and folders on disk are left as
     * they are.
     */
    public void cleanTable() {
        final SqlDatabase database = databaseHelper.getDatabase();
        database.deleteRows(Table.NAME, null, null);
    }

    /**
     * Walks up visiblePath with getParentFile, collecting [item, parent, ..., top]. It then visits
     * them from the top down and stops before index 0, so only ancestors become folder rows. For
     * "docs/sub/a.pdf" it visits "docs" with parent ROOT_ID, then "docs/sub" under the id of
     * "docs", and returns the id of "docs/sub". A path with no slash leaves the loop empty and
     * returns ROOT_ID.
     */
    private long createOrUpdateFolders(final String visiblePath, final String systemPath) {

        File f = new File(visiblePath);

        final List<File> foldersToUpdate = new ArrayList<>();
        while (f != null) {
            foldersToUpdate.add(f);
            f = f.getParentFile();
        }
        long parentDatabaseRecordId = ROOT_ID;
        for (int folderToInsertIndex = foldersToUpdate.size() - 1; folderToInsertIndex > 0; folderToInsertIndex--) {
            final File folderFile = foldersToUpdate.get(folderToInsertIndex);
            final long temporaryFolderId = findItem(folderFile.getPath());
            // A missing ancestor is inserted under the previous level, and its new row id becomes
            // the parent for the next level. An existing ancestor is reused and marked.
            if (temporaryFolderId == INVALID_INDEX) {
                final ContentInfoItem folderToInsert = createFolderContentRecord(folderFile, parentDatabaseRecordId, systemPath);
                parentDatabaseRecordId = createContentItem(folderToInsert);
            } else {
                updateFolderLocalVersion(temporaryFolderId);
                parentDatabaseRecordId = temporaryFolderId;
            }
        }

        return parentDatabaseRecordId;
    }

    /**
     * Sets LOCAL_VERSION to 1 on an existing folder row, so the next removeUnmatchedContent keeps
     * it. A second log line follows when no row had that id.
     */
    private void updateFolderLocalVersion(final long id) {
        final SqlDatabase db = databaseHelper.getDatabase();
        final Map<String, Object> values = new HashMap<>();
        values.put(Table.LOCAL_VERSION, 1);
        final String whereClause = Table.ID + "=?";
        final String[] whereArgs = new String[]{String.valueOf(id)};

        final int updateResult = db.updateTable(Table.NAME, values, whereClause, whereArgs);

        LOGGER.error("update LocalVersion to 1. record id [{}]", id);
        if (updateResult == 0) {
            LOGGER.error("Unable to update folder id[{}]", id);
        }
    }

    /**
     * Runs two queries. The first gets the files directly under parentId whose not-before has
     * passed, one row per file id, limited to groups that are not expired. The second gets every
     * folder under parentId with no date check. Both are sorted by name and then passed through
     * getFilteredList. Collections.sort is stable, so the name order stays among items that the
     * saved comparator ranks equal.
     */
    public List<ContentInfoItem> getChildren(final long parentId) {
        final List<ContentInfoItem> result = new LinkedList<ContentInfoItem>();
        final SqlDatabase db = databaseHelper.getDatabase();
        LOGGER.info("current time is: {}", new Date(DateTimeUtils.getCMTime()).toString());
        SqlQueryResult queryResult = null;
        try {
            final String selection = "(" + Table.PARENT_ID + " = ?) AND (" + Table.IS_FOLDER + "=0" + " ) AND " + dateValidationQuery();
            final String[] selectionArgs = new String[]{String.valueOf(parentId)};
            queryResult = db.query(Table.NAME, ALL_FIELDS,
                    selection,
                    selectionArgs, Table.FILE_ID, getLatestCondition(), null);
            while (queryResult.moveToNextRow()) {
                final ContentInfoItem item = fromQueryResult(queryResult, false, 0);
                result.add(item);
            }
        } finally {
            closeQueryResult(queryResult);
        }

        // queryResult is reused for the second query; the first result was closed in the finally
        // above.
        try {
            queryResult = db.query(Table.NAME,
                    ALL_FIELDS,
                    "(" + Table.PARENT_ID + " = ?) AND (" + Table.IS_FOLDER + "= 1" + ")",
                    new String[]{String.valueOf(parentId)},
                    null,
                    null,
                    null,
                    null);

            while (queryResult.moveToNextRow()) {
                final ContentInfoItem item = fromQueryResult(queryResult, false, 0);
                result.add(item);
            }
        } finally {
            closeQueryResult(queryResult);
        }

        return getFilteredList(getSortedList(result, ContentInfoComparator.SORT_BY_NAME.getID()));
    }

    /**
     * HAVING clause for groups per file id. A group is kept when its highest FILE_VERSION is above
     * 0 and NOT_AFTER is negative or later than the current time, which is inlined as a literal.
     * With the time at 1000, NOT_AFTER -1 keeps the group, 500 drops it and 2000 keeps it.
     */
    private static String getLatestCondition() {
        return "(max(" + Table.FILE_VERSION + ")>0) AND ((" + Table.NOT_AFTER + "<0)OR(" + Table.NOT_AFTER + ">" + DateTimeUtils.getCMTime() +
                "))";
    }

    /**
     * Uses the same file selection as getChildren but across all folders. The result is sorted by
     * name in the saved order and is not filtered, so numberOfFiltered stays unchanged.
     */
    public List<ContentInfoItem> getAllFiles() {
        final List<ContentInfoItem> result = new LinkedList<ContentInfoItem>();
        final SqlDatabase db = databaseHelper.getDatabase();
        final String where = "(" + Table.IS_FOLDER + "=0" + " ) AND " + dateValidationQuery();
        final SqlQueryResult queryResult = db.query(Table.NAME, ALL_FIELDS,
                where,
                null, Table.FILE_ID, getLatestCondition(), null);
        if (queryResult != null) {
            try {
                while (queryResult.moveToNextRow()) {
                    final ContentInfoItem item = fromQueryResult(queryResult, false, 0);
                    result.add(item);
                }
            } finally {
                closeQueryResult(queryResult);
            }
        }

        return getSortedList(result, ContentInfoComparator.SORT_BY_NAME.getID());
    }

    /**
     * Looks up a row by primary key. Returns null when there is none, and the item's new flag and
     * expiration are false and 0.
     */
    public ContentInfoItem getItem(final long id) {
        final String where = Table.ID + " = ?";
        final String[] selectionArgs = new String[]{String.valueOf(id)};
        return selectContentItem(where, selectionArgs, null, null, false, 0);
    }

    /**
     * Looks up a row by file id and version and returns the first match or null.
     */
    public ContentInfoItem getItem(final int fileId, final int fileVersion) {
        final String selection = Table.FILE_ID + VALUE_AND_AND + Table.FILE_VERSION + "=? ";
        final String[] selectionArgs = new String[]{String.valueOf(fileId), String.valueOf(fileVersion)};
        return selectContentItem(selection, selectionArgs, null, null, false, 0);
    }

    /**
     * Queries with ALL_FIELDS and maps only the first row. Returns null when the query yields no
     * rows.
     */
    public ContentLibraryContentInfoItem selectContentItem(final String selection,
                                                           final String[] selectionArgs,
                                                           final String groupBy,
                                                           final String having,
                                                           final boolean isNewFlag,
                                                           final long expirationTime) {
        final SqlDatabase db = databaseHelper.getDatabase();
        ContentLibraryContentInfoItem result = null;
        SqlQueryResult queryResult = null;
        try {
            queryResult = db.query(Table.NAME, ALL_FIELDS,
                selection,
                selectionArgs,
                groupBy,
                having,
                null);
            final boolean canCursorMoveToFirst = queryResult.moveToFirstRow();
            if (canCursorMoveToFirst) {
                result = fromQueryResult(queryResult, isNewFlag, expirationTime);
            }
        } finally {
            closeQueryResult(queryResult);
        }

        return result;
    }

    /**
     * A null or empty fragment returns an empty list, which still goes through getFilteredList and
     * so sets numberOfFiltered to 0. Otherwise it matches friendly names with LIKE "%fragment%",
     * where a % or _ inside the fragment also acts as a wildcard, keeps the same latest, valid
     * rows as the listings, and then sorts and filters.
     */
    public List<ContentInfoItem> searchItems(final String itemNameFragment) {
        final List<ContentInfoItem> result = new ArrayList<ContentInfoItem>();

        if (StringUtils.isEmpty(itemNameFragment)) {
            return getFilteredList(getSortedList(result, ContentInfoComparator.SORT_BY_NAME.getID()));
        }
        final SqlDatabase db = databaseHelper.getDatabase();
        SqlQueryResult queryResult = null;
        try {

            final String selection = Table.FRIENDLY_NAME + " like ? and " + dateValidationQuery();

            final String[] selectionArgs = new String[]{"%" + itemNameFragment + "%"};

            final String groupby = Table.FILE_ID;

            final String having = getLatestCondition();

            queryResult = db.query(Table.NAME, true,
                    ALL_FIELDS,
                    selection,
                    selectionArgs,
                    groupby,
                    having,
                    Table.FRIENDLY_NAME,
                    null
            );

            while (queryResult.moveToNextRow()) {
                final ContentInfoItem item = fromQueryResult(queryResult, false, 0);
                result.add(item);
            }
        } finally {
            closeQueryResult(queryResult);
        }

        return getFilteredList(getSortedList(result, ContentInfoComparator.SORT_BY_NAME.getID()));
    }

    /**
     * The order matters. The system path is fixed first: built for new items, whose id is below 0,
     * and kept for existing ones. The ancestor folders are then created or marked, so the parent
     * id set on the item refers to a real row. The item is changed in place before its row is
     * inserted or updated.
     */
    public void store(final ContentInfoItem item) {
        final String systemPath = getSystemPath(item);
        final String visiblePath = getVisiblePath(item);
        final long parentDatabaseRecordId = createOrUpdateFolders(visiblePath, systemPath);
        item.setSystemPath(systemPath);
        item.setParentId(parentDatabaseRecordId);
        if (item.getId() < 0) {
            createContentItem(item);
        } else {
            updateContentItem(item);
        }
    }

    /**
     * Creates an empty file at the item's path only when nothing exists there yet. A false result
     * or an IOException is logged and not thrown. A missing parent directory makes createNewFile
     * throw, which ends up logged too.
     */
    public void createNewFile(final ContentInfoItem item) {
        final File fileToCreate = item.getFile();
        if (fileToCreate.exists() == false) {
            try {
                if (!fileToCreate.createNewFile()) {
                    LOGGER.error("file creating failed");
                }
            } catch (IOException e) {
                LOGGER.error("Exception", e);
            }
        }
    }

    /**
     * Overwrites every mapped column of the row with the item's id, including LOCAL_VERSION set to
     * 1, and then merges the item's labels into the settings. The number of updated rows is not
     * checked.
     */
    private void updateContentItem(final ContentInfoItem item) {
        LOGGER.debug("UpdateContentItem local version to 1 for [{}]", item);

        final Map<String, Object> values = getValuesFromItem(item);
        final SqlDatabase db = databaseHelper.getDatabase();
        db.updateTable(Table.NAME, values, Table.ID + " = ?", new String[]{String.valueOf(item.getId())});

        updateLabels(item);
    }

    /**
     * Each item label that is not yet known is added to both the known and the active set, so a
     * new label starts enabled in the filter. The active state of labels already known is left
     * alone. For example, known {a}, active {} and item [a, b] give known {a, b} and active {b}.
     * Settings are written only when something was added.
     */
    private void updateLabels(final ContentInfoItem item) {
        final Set<String> activeLabels = getActiveLabels();
        final Set<String> labels = getLabels();

        boolean needsUpdate = false;
        for (final String label : item.getLabels()) {
            if (!labels.contains(label)) {
                needsUpdate = true;
                labels.add(label);
                activeLabels.add(label);
            }
        }

        if (needsUpdate) {
            setActiveLabels(activeLabels);
            setLabels(labels);
        }
    }

    /**
     * New items, with id below 0, get a freshly built path. Existing items keep the path they
     * already have.
     */
    private String getSystemPath(final ContentInfoItem item) {
        if (item.getId() < 0) {
            return buildSystemPath(item);
        }
        return item.getSystemPath();
    }

    /**
     * Labels are merged before the insert. The new row id that is returned is used by
     * createOrUpdateFolders as the parent for the next level.
     */
    private long createContentItem(final ContentInfoItem item) {
        LOGGER.debug("CreateContentItems local version to 1 for [{}]", item);
        final Map<String, Object> values = getValuesFromItem(item);
        final SqlDatabase db = databaseHelper.getDatabase();

        updateLabels(item);

        return db.insertNewRow(Table.NAME, null, values);
    }

    /**
     * Joins the real directory for the virtual path with "f<fileId>_<version>_<name>" and
     * lowercases the whole string, directory part included. With a real path "/data/docs/", id 7,
     * version 2 and "Report.PDF" the result is "/data/docs/f7_2_report.pdf".
     */
    private String buildSystemPath(final ContentInfoItem item) {
        final String realPath = environment.getRealPath(item.getvPathToFile());
        return (realPath + "f" + item.getFileId() + "_" + item.getFileVersion() + "_" + item.getFriendlyName()).toLowerCase();
    }

    /**
     * Changes only the read state of the row with this id and writes nothing else.
     */
    public void updateRead(final long id, final boolean isRead) {
        final SqlDatabase db = databaseHelper.getDatabase();
        final Map<String, Object> values = new HashMap<>();
        values.put(Table.READ_STATE, isRead);
        db.updateTable(Table.NAME, values, Table.ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Runs the given where text with no arguments, ordered by IS_FOLDER, so file rows with 0 come
     * before folder rows with 1.
     */
    private List<ContentInfoItem> getOutdatedContentFiles(final String where) {
        final List<ContentInfoItem> outdatedContentItems = new LinkedList<ContentInfoItem>();
        final SqlDatabase db = databaseHelper.getDatabase();
        SqlQueryResult queryResult = null;
        try {
            queryResult = db.query(Table.NAME, ALL_FIELDS,
                    where,
                    null, null, null, Table.IS_FOLDER);

            while (queryResult.moveToNextRow()) {
                final ContentInfoItem item = fromQueryResult(queryResult, false, 0);
                outdatedContentItems.add(item);
            }
        } finally {
            closeQueryResult(queryResult);
        }

        return outdatedContentItems;
    }

    /**
     * Reads every row for fileId whose NOT_BEFORE is earlier than now, newest version first. There
     * is no expiry, folder or grouping filter here, unlike the listings.
     */
    public List<ContentInfoItem> getAllVersions(final int fileId) {
        final SqlReadOnlyDatabase db = databaseHelper.getReadableDatabase();

        final List<ContentInfoItem> result = new LinkedList<ContentInfoItem>();
        SqlQueryResult queryResult = null;
        try {
            queryResult = db.query(Table.NAME, ALL_FIELDS,
                    "( " + Table.FILE_ID + " = ?) AND "
                            + "(" + Table.NOT_BEFORE + "< ?)",
                    new String[]{
                            String.valueOf(fileId),
                            String.valueOf(DateTimeUtils.getCMTime())}
                    , null, null, Table.FILE_VERSION + " DESC");
            while (queryResult.moveToNextRow()) {
                final ContentInfoItem item = fromQueryResult(queryResult, false, 0);
                result.add(item);
            }
        } finally {
            closeQueryResult(queryResult);
        }

        return result;
    }

    /**
     * Writes the download state, create date and size to every row that matches the item's file id
     * and version.
     */
    public void storeDownloaded(final ContentInfoItem item) {
        final Map<String, Object> values = new HashMap<>();
        values.put(Table.DOWNLOAD_STATE, item.isDownloaded());
        values.put(Table.FILE_CREATE_DATE, item.getFileCreateDate());
        values.put(Table.FILE_SIZE, item.getFileSize());

        final SqlDatabase db = databaseHelper.getDatabase();
        final String whereClause = Table.FILE_ID + " = ?" + " AND "
                + Table.FILE_VERSION + "=?";
        final String[] whereArgs = new String[]{
                String.valueOf(item.getFileId()),
                String.valueOf(item.getFileVersion())
        };
        db.updateTable(Table.NAME, values, whereClause, whereArgs);
    }

    /**
     * Clears the LOCAL_VERSION mark on every row. store then sets 1 again on what it writes, and
     * removeUnmatchedContent removes the rows left at 0.
     */
    public void unmarkContent() {
        final SqlDatabase db = databaseHelper.getDatabase();
        final Map<String, Object> values = new HashMap<String, Object>();
        values.put(Table.LOCAL_VERSION, 0);
        final int count = db.updateTable(Table.NAME, values, null, null);

        LOGGER.debug("Updated LocalVersioin from 1 to 0. Total [{}] records", count);
    }

    /**
     * Collects the unmarked rows, files first and then folders, and tries to delete each one's
     * path on disk. It then deletes those rows and resets all marks to 0, ready for the next sync
     * pass.
     */
    public void removeUnmatchedContent() {
        LOGGER.debug("Removing old content");
        final List<ContentInfoItem> items = getOutdatedContentFiles(Table.LOCAL_VERSION + "=0");

        final SqlDatabase db = databaseHelper.getDatabase();
        for (final ContentInfoItem item : items) {
            LOGGER.debug("Removing [{}]", item);
            final File itemFile = new File(item.getSystemPath());                // we do not care if it is not deleted
            if (itemFile.exists()) {
                itemFile.delete();
            }
        }

        final int count = db.deleteRows(Table.NAME, Table.LOCAL_VERSION + "=0", null);

        LOGGER.debug("LocalVersioin=0 was removed. Total [{}] records", count);
        unmarkContent();
    }


    /**
     * Files are deleted before folders so the directories can be empty when they are removed. The
     * table is cleared whatever the outcome. The return value is every file and folder that could
     * not be deleted.
     */
    public List<File> deleteAllFilesAndFoldersAndData() {
        final List<File> undeletedFiles = deleteAllContentFiles();
        undeletedFiles.addAll(deleteAllContentFolders());
        cleanTable();

        return undeletedFiles;
    }

    /**
     * Selects the top-level folder rows, those whose parent is ROOT_ID, and deletes each one's
     * directory tree, starting from its system path.
     */
    private List<File> deleteAllContentFolders() {
        List<File> failedDeletions = new ArrayList<>();
        final List<ContentInfoItem> rootFolderItems = new ArrayList<ContentInfoItem>();
        final SqlDatabase db = databaseHelper.getDatabase();
        SqlQueryResult queryResult = null;
        try {
            queryResult = db.query(Table.NAME, ALL_FIELDS,
                    Table.IS_FOLDER + "=1 and " + Table.PARENT_ID + "=?",
                    new String[]{String.valueOf(ROOT_ID)},
                    null,
                    null,
                    null);
            while (queryResult.moveToNextRow()) {
                final ContentInfoItem item = fromQueryResult(queryResult, false, 0);
                rootFolderItems.add(item);
            }
        } finally {
            closeQueryResult(queryResult);
        }

        for (final ContentInfoItem rootFolder : rootFolderItems) {
            failedDeletions.addAll(deleteSubFolders(rootFolder.getSystemPath()));
        }

        return failedDeletions;
    }

    /**
     * Every query result in this class is closed through here, in a finally block.
     */
    private static void closeQueryResult(final SqlQueryResult result) {
        StorageUtils.closeQueryResult(result);
    }

    /**
     * Deletes directories depth-first, children before parents, with an explicit stack. When the
     * top directory has no listed subdirectories it is popped and deleted; otherwise its
     * subdirectories are pushed. For root/a/b: push a, push b, delete b, delete a, delete root. A
     * root that does not exist gives an empty list.
     */
    private static List<File> deleteSubFolders(final String path) {
        final File rootFile = new File(path);
        final List<File> failedDeletions = new ArrayList<>();

        if (!rootFile.exists()) {
            LOGGER.debug("Could not delete (because it does not exist): {}", rootFile.getAbsolutePath());
            return failedDeletions;
        }

        final Set<File> ignoredFolders = new HashSet<>();
        final Deque<File> deleteQueue = new ArrayDeque<>();
        deleteQueue.push(rootFile);

        while (!deleteQueue.isEmpty()) {
            // Only directories are pushed, so a folder that still holds regular files fails
            // delete() and ends up in the returned list.
            final File[] children = getSubFolders(deleteQueue.peek(), ignoredFolders);
            if (children.length == 0) {
                final File toDelete = deleteQueue.pop();

                if (!toDelete.delete()) {
                    failedDeletions.add(toDelete);
                    // A folder that failed to delete is hidden from later listings. Otherwise it
                    // would be listed and pushed again on every pass and the loop would never end.
                    // Its parent then sees no children, is tried in turn and fails as well.
                    ignoredFolders.add(toDelete);
                    LOGGER.debug("Could not delete: {}", toDelete.getAbsolutePath());
                }


            } else {
                for (final File child : children) {
                    deleteQueue.push(child);
                }
            }
        }

        return failedDeletions;
    }

    /**
     * Deletes the local copies of on-demand files and counts only the deletions that succeed.
     * Missing files are skipped. The download state of every on-demand file row is then reset to
     * 0, including rows whose file could not be deleted. The rows themselves stay.
     */
    public int deleteOnDemandFilesContent() {
        final SqlDatabase db = databaseHelper.getDatabase();
        SqlQueryResult queryResult = null;
        int count = 0;
        try {
            final String where = Table.IS_FOLDER + " = 0 AND " + Table.ON_DEMAND + " = 1";
            queryResult = db.query(Table.NAME, null, where, null, null, null, null);

            while (queryResult.moveToNextRow()) {
                final ContentInfoItem item = fromQueryResult(queryResult, false, 0);
                final File itemFile = new File(item.getSystemPath());                // we do not care if it is not deleted
                if (itemFile.exists()) {
                    if (itemFile.delete()) {
                        count++;
                    } else {
                        LOGGER.debug("Could not delete:{}", item.getSystemPath());
                    }
                }
            }
        } finally {
            closeQueryResult(queryResult);
        }

        resetDownloadCount();

        return count;
    }

    /**
     * Tries to delete every file row's file. Files that do not exist are skipped without a record,
     * and failed deletions are collected.
     */
    private List<File> deleteAllContentFiles() {
        final List<File> failedDeletions = new ArrayList<>();
        final SqlDatabase db = databaseHelper.getDatabase();
        SqlQueryResult queryResult = null;
        try {
            queryResult = db.query(Table.NAME, ALL_FIELDS, Table.IS_FOLDER + " = 0", null, null, null, null);

            while (queryResult.moveToNextRow()) {
                final ContentInfoItem item = fromQueryResult(queryResult, false, 0);
                final File itemFile = new File(item.getSystemPath());
                if (itemFile.exists()) {
                    if (!itemFile.delete()) {
                        failedDeletions.add(itemFile);
                        LOGGER.debug("Could not delete:{}", item.getSystemPath());
                    }
                }
            }
        } finally {
            closeQueryResult(queryResult);
        }

        return failedDeletions;
    }

    /**
     * Counts the file ids whose latest version is valid now, across all folders. This is the same
     * set that getAllFiles lists, one entry per file id.
     */
    public int getTotalCount() {
        final SqlDatabase db = databaseHelper.getDatabase();

        String selection = Table.IS_FOLDER + "=0 AND " + dateValidationQuery();
        String groupBy = Table.FILE_ID;

        SqlQueryResult queryResult = db.query(Table.NAME, new String[]{Table.FILE_ID}, selection, null, groupBy, getLatestCondition(), null);
        try {
            return queryResult.getNumberOfRows();
        } finally {
            closeQueryResult(queryResult);
        }
    }

    /**
     * The WHERE runs before grouping, so only downloaded rows take part in max(version). If
     * version 1 is downloaded and version 2 is not, the group holds only version 1 and is counted.
     */
    public int getDownloadedCount() {
        final SqlDatabase db = databaseHelper.getDatabase();

        String selection = Table.IS_FOLDER + "=0 AND "
                + Table.DOWNLOAD_STATE + "=1 AND " + dateValidationQuery();
        String groupBy = Table.FILE_ID;

        SqlQueryResult queryResult = db.query(Table.NAME, new String[]{Table.FILE_ID}, selection, null, groupBy, getLatestCondition(), null);
        try {
            return queryResult.getNumberOfRows();
        } finally {
            closeQueryResult(queryResult);
        }
    }

    /**
     * Clears the download flag for this file id and version only when it is currently downloaded
     * and on demand; otherwise no row changes.
     */
    public void rollbackDownloadedDocument(final ContentInfoItem item) {
        final SqlDatabase db = databaseHelper.getDatabase();
        final Map<String, Object> values = new HashMap<>();
        values.put(Table.DOWNLOAD_STATE, 0);

        final String whereClause = Table.FILE_ID + VALUE_AND_AND +
                Table.FILE_VERSION + VALUE_AND_AND +
                Table.DOWNLOAD_STATE + "=1 AND " + Table.ON_DEMAND + "=1";

        final String[] whereArgs = new String[]{
                String.valueOf(item.getFileId()),
                String.valueOf(item.getFileVersion())
        };
        db.updateTable(Table.NAME, values, whereClause, whereArgs);
    }

    /**
     * Sets the download state to 0 on every on-demand file row; folder rows are left alone.
     */
    private void resetDownloadCount() {
        final SqlDatabase db = databaseHelper.getDatabase();
        final Map<String, Object> values = new HashMap<>();
        values.put(Table.DOWNLOAD_STATE, 0);

        final String whereClause = Table.IS_FOLDER + "=? and " + Table.ON_DEMAND + "=?";

        final String[] whereArgs = new String[]{"0", "1"};
        db.updateTable(Table.NAME, values, whereClause, whereArgs);
    }

    /**
     * Counts the visible files directly in the folder, one per file id, sums their sizes and
     * counts the unread ones. The item count is the number of result rows, taken before the loop.
     */
    public ContentLibraryFolderInfo getFolderInfo(final long folderID) {
        final SqlDatabase db = databaseHelper.getDatabase();
        SqlQueryResult queryResult = null;
        try {
            final String selection = "(" + Table.PARENT_ID + " = ?) AND (" + Table.IS_FOLDER + "=0" + " ) AND " + dateValidationQuery();
            final String[] selectionArgs = new String[]{String.valueOf(folderID)};
            queryResult = db.query(Table.NAME, ALL_FIELDS, selection, selectionArgs, Table.FILE_ID, getLatestCondition(), null);

            final int numberOfItems = queryResult.getNumberOfRows();
            long folderSize = 0;
            int numberOfUnreadItems = 0;
            while (queryResult.moveToNextRow()) {
                folderSize = folderSize + queryResult.getLong(queryResult.getColumnIndexByName(Table.FILE_SIZE));
                if (queryResult.getInt(queryResult.getColumnIndexByName(Table.READ_STATE)).intValue() == 0) {
                    numberOfUnreadItems ++;
                }
            }
            return new ContentLibraryFolderInfo(numberOfItems, folderSize, numberOfUnreadItems);
        } finally {
            closeQueryResult(queryResult);
        }
    }

    /**
     * A file is new when the current time minus the later of ARRIVE_TIME and NOT_BEFORE is under
     * three days and its group is unread. With now = 1,000,000,000, arrive = 900,000,000 and
     * not-before 0, the gap is 100,000,000, which is under 259,200,000, so the file counts.
     */
    public int getNewFileCount() {
        final SqlDatabase db = databaseHelper.getDatabase();
        final long currentTime = DateTimeUtils.getCMTime();
        String selection = "(" + Table.IS_FOLDER + "=0)" + " AND " +
                dateValidationQuery() + "AND (" + currentTime
                + " - max( " + Table.ARRIVE_TIME + " , " + Table.NOT_BEFORE + " )" + " < " + THREE_DAYS_IN_MILS + ")";
        String groupBy = Table.FILE_ID;

        String having = getLatestCondition() + " AND (" + Table.READ_STATE + "=0" + ")";
        SqlQueryResult queryResult = db.query(Table.NAME, new String[]{Table.FILE_ID}, selection, null, groupBy, having, null);
        try {
            return queryResult.getNumberOfRows();
        } finally {
            closeQueryResult(queryResult);
        }
    }

    /**
     * Removes the stored file and its receive temp file. The table row is left untouched.
     */
    public void deleteItemFile(final ContentInfoItem item) {
        FileUtils.deleteFileByName(item.getSystemPath());
        FileUtils.deleteFileByName(FileUtils.getReceiveTempFile(item.getSystemPath()));
    }

    /**
     * Inlines the current time. A row passes when NOT_BEFORE is earlier than now or is 0 or less,
     * meaning no start time. With now at 1000, values 0 and 500 pass and 1500 does not. The
     * leading space lets callers append it directly after "AND".
     */
    private static String dateValidationQuery() {
        return String.format(" ((%s > %s) OR (%s <= 0))", DateTimeUtils.getCMTime(), Table.NOT_BEFORE, Table.NOT_BEFORE);
    }

    /**
     * Keeps the items accepted by a filter built from the saved filter flag and the active labels,
     * and records how many were dropped: 10 in and 7 kept gives 3. It then sorts with the saved
     * sort key and order.
     */
    private List<ContentInfoItem> getFilteredList(final List<ContentInfoItem> items) {
        final ContentInfoFilters filter = new ContentInfoFilters(getFilterFlag(), getActiveLabels());
        final List<ContentInfoItem> filteredList = Iter.of(items).filter(new Predicate<ContentInfoItem>() {
            @Override
            public Boolean f(final ContentInfoItem file) {
                return filter.apply(file);
            }
        }).toMutableList();
        numberOfFiltered = items.size() - filteredList.size();
        return getSortedList(filteredList, getSortFlag().getID());
    }

    /**
     * Sorts the given list in place and returns that same list. sortFlag indexes the values() of
     * both comparator enums. A stored order of 0 means ascending; any other value means
     * descending.
     */
    private List<ContentInfoItem> getSortedList(final List<ContentInfoItem> result, final int sortFlag) {
        if (getSortOrderFlag() == 0) {
            Collections.sort(result, ContentInfoComparator.values()[sortFlag]);
        } else {
            Collections.sort(result, ContentInfoDescendingComparator.values()[sortFlag]);
        }
        return result;
    }

    /**
     * Falls back to SORT_BY_NAME when the stored index is below 0 or beyond the enum, so a stored
     * 99 gives SORT_BY_NAME. When nothing is stored it uses index 0.
     */
    public ContentInfoComparator getSortFlag() {
        int index = settingsStorage.getValue(SORT_FLAG_KEY)
                .getInteger()
                .or(0);

        if (index >= ContentInfoComparator.values().length || index < 0) {
            return ContentInfoComparator.SORT_BY_NAME;
        }

        return ContentInfoComparator.values()[index];
    }

    /**
     * Stores the value without a range check; getSortFlag corrects it when it is read.
     */
    public void setSortFlag(final int sortFlag) {
        settingsStorage.setValue(SORT_FLAG_KEY, StorageValue.fromInt(sortFlag));
    }

    /**
     * 0, which is also the default, means ascending; any other value means descending.
     */
    public int getSortOrderFlag() {
        return settingsStorage.getValue(SORT_ORDER_FLAG_KEY)
                .getInteger()
                .or(0);
    }

    public void setSortOrderFlag(final int sortFlag) {
        settingsStorage.setValue(SORT_ORDER_FLAG_KEY, StorageValue.fromInt(sortFlag));
    }

    /**
     * Builds a new set on each call, so callers such as updateLabels can change it and write it
     * back with setLabels.
     */
    public Set<String> getLabels() {
        final String labels = settingsStorage.getValue(LABELS_KEY).getString()
                .or("");

        return toSetOfLabels(labels);
    }

    /**
     * Labels are joined in set order. A label that itself contains "|" comes back as two labels
     * after toSetOfLabels.
     */
    public void setLabels(final Set<String> labels) {
        settingsStorage.setValue(LABELS_KEY, StorageValue.fromString(Joiner.on(LABELS_DELIMITER).join(labels)));
    }

    public Set<String> getActiveLabels() {
        final String labels = settingsStorage.getValue(ACTIVE_LABELS_KEY).getString()
                .or("");
        return toSetOfLabels(labels);
    }

    public void setActiveLabels(final Set<String> activeLabels) {
        settingsStorage.setValue(ACTIVE_LABELS_KEY, StorageValue.fromString(Joiner.on(LABELS_DELIMITER).join(activeLabels)));
    }

    /**
     * Returns 31 when no value is stored. ContentInfoFilters reads the flag in getFilteredList.
     */
    public int getFilterFlag() {
        return settingsStorage.getValue(FILTER_FLAG_KEY).getInteger()
                .or(31);
    }

    public void setFilterFlag(final int flag) {
        settingsStorage.setValue(FILTER_FLAG_KEY, StorageValue.fromInt(flag));
    }

    /**
     * Dropped count from the last getChildren or searchItems call; it is 0 before any call.
     */
    public int getNumberOfFiltered() {
        return numberOfFiltered;
    }

    /**
     * Column names of the content table. NAME and SYSTEM_PATH are public and the rest are
     * package-private; the private constructor prevents instances.
     */
    public static final class Table {
        public static final String NAME = "content_management";

        static final String PARENT_ID = "parent_id";
        static final String ID = "_id";
        static final String VIRTUAL_PATH = "virtual_path";
        public static final String SYSTEM_PATH = "system_path";
        static final String IS_FOLDER = "is_folder";
        static final String FILE_ID = "file_id";
        static final String FILE_VERSION = "file_version";
        static final String LOCAL_VERSION = "local_version";
        static final String IS_LATEST_VERSION = "is_latest";
        static final String FRIENDLY_NAME = "friendly_name";
        static final String FILE_ATTR = "file_attr";
        static final String SOURCE_FILE = "source_file";
        static final String CONTENT_ATTR = "content_attr";
        static final String FILE_MODIFICATION_DATE = "file_modification_date";
        static final String FILE_CREATE_DATE = "file_download_date";
        static final String VERSION_NO = "version_no";
        static final String DESCRIPTION = "description";
        static final String READ_STATE = "read_status";
        static final String DOWNLOAD_STATE = "download_status";
        static final String NOT_BEFORE = "not_before";
        static final String NOT_AFTER = "not_after";
        static final String FILE_SIZE = "file_size";
        static final String NOTES = "notes";
        static final String LABELS = "labels";
        static final String NETWORK_TYPE = "network_type";
        static final String ON_DEMAND = "on_demand";
        static final String ARRIVE_TIME = "arrive_time";

        private Table() {

        }
    }

    /**
     * Accepts only directories that are not in the ignored set. It uses the caller's set itself,
     * so folders added to it later are excluded from later listings.
     */
    private static class FolderFilter implements FileFilter {
        private final Set<File> ignoredFolders;

        FolderFilter(final Set<File> ignoredFolders) {
            this.ignoredFolders = ignoredFolders;
        }

        @Override
        public boolean accept(final File pathname) {
            return pathname.isDirectory() && !this.ignoredFolders.contains(pathname);
        }
    }

}
