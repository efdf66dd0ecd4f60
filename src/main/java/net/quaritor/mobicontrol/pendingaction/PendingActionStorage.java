/*
 * Persists pending actions as rows of one database table and rebuilds them on read. Subclasses
 * convert extra message data to and from a string and judge whether a stored string is valid.
 * Saving gives an action without an id a random UUID. Reads return actions in ascending stored
 * priority and drop rows whose bundle is invalid or whose type name is unknown. Updates and
 * deletes address rows by id, by type name, or all at once.
 */
package net.quaritor.mobicontrol.pendingaction;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.sql.SqlDatabase;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides access to pending actions saved in local DB.
 */
public abstract class PendingActionStorage {

    /**
     * Column names of the table; the id column holds the string id set on the action, not a
     * generated number.
     */
    static final String TABLE = "pending_actions";
    static final String FIELD_ID = "_id";
    static final String FIELD_TYPE = "type";
    static final String FIELD_TITLE = "title";
    static final String FIELD_DESC = "description";
    static final String FIELD_EXTRAS = "bundle";
    static final String FIELD_DESTINATION = "message_destination";
    static final String FIELD_ACTION = "message_action";
    static final String FIELD_PRIORITY = "priority";
    private final static Logger LOGGER = LoggerFactory.getLogger(PendingActionStorage.class);

    /**
     * Columns requested by the type query; getAllActions passes null instead and so reads every
     * column.
     */
    private static final String[] ALL_FIELDS = new String[]{
            FIELD_ID,
            FIELD_TYPE,
            FIELD_TITLE,
            FIELD_DESC,
            FIELD_DESTINATION,
            FIELD_ACTION,
            FIELD_EXTRAS,
            FIELD_PRIORITY
    };

    private final DatabaseHelper databaseHelper;

    public PendingActionStorage(final DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public void store(final PendingAction action) {
        final Map<String, Object> values = new HashMap<>();
        values.put(FIELD_TYPE, action.getType().name());
        values.put(FIELD_TITLE, action.getTitle());
        values.put(FIELD_DESC, action.getDescription());
        values.put(FIELD_DESTINATION, action.getMessage().getDestination());
        values.put(FIELD_ACTION, action.getMessage().getAction());
        values.put(FIELD_PRIORITY, action.getPriority());
        // The generated id is written back into the caller's action, so a later delete of that
        // same object finds its row.
        if (StringUtils.isEmpty(action.getId())){
            action.setId(UUID.randomUUID().toString());
        }
        values.put(FIELD_ID, action.getId());
        // Extras are stored in the subclass's stringify format; on read they must pass
        // isValidBundleData, or the row is skipped.
        values.put(FIELD_EXTRAS, stringifyMessageData(action.getMessage().getExtraData()));

        final SqlDatabase notificationDatabase = databaseHelper.getDatabase();
        notificationDatabase.insertRowWithReplacement(TABLE, "", values);
    }

    public void delete(final PendingAction action) {
        LOGGER.debug("Delete pending action: {}", action);
        // Only the id is used, so an equal action with a different id is not removed.
        deleteById(action.getId());
        LOGGER.debug("Pending action was deleted");
    }

    public void deleteById(final String id) {
        LOGGER.debug("Delete pending action {}", id);
        final SqlDatabase notificationDatabase = databaseHelper.getDatabase();
        notificationDatabase.deleteRows(TABLE, FIELD_ID + " = ?", new String[]{id});
        LOGGER.debug("Pending action {} was deleted", id );
    }

    public void deleteByType(final PendingActionType type) {
        LOGGER.debug("Delete pending action of type {}", type);
        final SqlDatabase notificationDatabase = databaseHelper.getDatabase();
        // Matches the enum name with like, whereas the typed query below uses =.
        notificationDatabase.deleteRows(TABLE, FIELD_TYPE + " like ?", new String[]{type.name()});
        LOGGER.debug("Pending action of type {} was deleted", type);
    }

    public void deleteAll() {
        LOGGER.debug("Delete all pending actions");
        final SqlDatabase notificationDatabase = databaseHelper.getDatabase();
        // Null selection and arguments select every row; the returned count is only logged.
        int deletedRows = notificationDatabase.deleteRows(TABLE, null, null);
        LOGGER.debug("{} pending actions were deleted", deletedRows);
    }

    public List<PendingAction> getAllActions() {
        final SqlDatabase notificationDatabase = databaseHelper.getDatabase();
        final List<PendingAction> results = new ArrayList<>();
        // Rows come back in ascending priority, the same order as PendingAction's compareTo.
        final SqlQueryResult queryResult = notificationDatabase.query(TABLE,
                null, //return all
                null, // select all
                null, // no selection parameters
                null, // no group by
                null, // no having
                FIELD_PRIORITY // order by
        );
        // The finally block closes the result even if building an action throws; a null result
        // yields an empty list.
        try {
            if (queryResult != null) {
                while (queryResult.moveToNextRow()) {
                    final Optional<PendingAction> actionOptional = createFromQueryResult(queryResult);
                    if (actionOptional.isPresent()) {
                        results.add(actionOptional.get());
                    }
                }
            }
        } finally {
            if (queryResult != null) {
                queryResult.close();
            }
        }

        return results;
    }

    /**
     * The three hooks must agree: store writes stringify output, and reads pass a string to
     * unstringifyMessageData only after isValidBundleData accepts it.
     */
    abstract String stringifyMessageData(MessageData extraData);

    abstract MessageData unstringifyMessageData(String extraData);

    abstract boolean isValidBundleData(String extraBundleData);

    public void modifyActionExtraBundleData(String a_columnId, String a_bundleData) {
        LOGGER.debug("Modify action bundle of pending action {}", a_columnId);
        int rowsModified = 0;
        // Only a bundle that passes isValidBundleData is written, so the row stays readable; an
        // invalid bundle updates nothing and logs zero rows.
        if (isValidBundleData(a_bundleData)) {
            final SqlDatabase database = databaseHelper.getDatabase();
            final Map<String, Object> values = new HashMap<>();
            values.put(FIELD_EXTRAS, a_bundleData);
            rowsModified = database.updateTable(TABLE, values, FIELD_ID + "=?", new String[]{a_columnId});
        } else {
            LOGGER.error("Bundle value is invalid, no values updated");
        }
        LOGGER.debug("Action bundle of pending action was modified in {} rows", rowsModified);
    }

    public void modifyDescription(final String a_columnId, final String a_description) {
        LOGGER.debug("Modify description of pending action {}", a_columnId);
        final SqlDatabase database = databaseHelper.getDatabase();
        final Map<String, Object> values = new HashMap<>();
        values.put(FIELD_DESC, a_description);
        // Unlike the bundle update, the description is written without any check.
        int rowsModified = database.updateTable(TABLE, values, FIELD_ID + "=?", new String[]{a_columnId});
        LOGGER.debug("Description of pending action was modified in {} rows", rowsModified);
    }

    /**
     * Typed lookup that uses the same row conversion and priority order as getAllActions.
     */
    List<PendingAction> getActionsByType(final PendingActionType type) {
        final SqlDatabase notificationDatabase = databaseHelper.getDatabase();
        final List<PendingAction> results = new ArrayList<PendingAction>();

        final SqlQueryResult queryResult = notificationDatabase.query(TABLE,
                ALL_FIELDS, // return all fields
                FIELD_TYPE + "=?", // filter by type
                new String[]{
                        type.name()
                },
                null, // no group by
                null, // no having
                FIELD_PRIORITY // order by
        );
        try {
            if (queryResult != null) {
                while (queryResult.moveToNextRow()) {
                    final Optional<PendingAction> actionOptional = createFromQueryResult(queryResult);
                    if (actionOptional.isPresent()) {
                        results.add(actionOptional.get());
                    }
                }
            }
        } finally {
            if (queryResult != null) {
                queryResult.close();
            }
        }

        return results;
    }

    /**
     * Validation comes first: a bad bundle, or a type name that PendingActionType.forName does not
     * recognise, yields absent, which callers skip.
     */
    private Optional<PendingAction> createFromQueryResult(SqlQueryResult queryResult) {

        // Column positions are looked up by name for each row, so the query's column order does
        // not matter.
        final String extraBundleData = queryResult.getString(queryResult.getColumnIndexByName(FIELD_EXTRAS));
        if (!isValidBundleData(extraBundleData)) {
            LOGGER.debug("Malformed bundle data!");
            return Optional.absent();
        }
        final String type = queryResult.getString(queryResult.getColumnIndexByName(FIELD_TYPE));
        final Optional<PendingActionType> actionTypeOptional = PendingActionType.forName(type);
        if (!actionTypeOptional.isPresent()) {
            LOGGER.debug("Unsupported pending action type: {}", type);
            return Optional.absent();
        }
        final String destination = queryResult.getString(queryResult.getColumnIndexByName(FIELD_DESTINATION));
        final String action = queryResult.getString(queryResult.getColumnIndexByName(FIELD_ACTION));
        final String title = queryResult.getString(queryResult.getColumnIndexByName(FIELD_TITLE));
        final String description = queryResult.getString(queryResult.getColumnIndexByName(FIELD_DESC));
        final int priority = queryResult.getInt(queryResult.getColumnIndexByName(FIELD_PRIORITY));
        final MessageData extraData = unstringifyMessageData(extraBundleData);
        final PendingAction pendingAction = new PendingAction(actionTypeOptional.get(), title, description, new Message(destination, action, extraData));
        // The stored priority replaces the type default only when they differ. For example, a type
        // with priority 5 stored as 2 comes back with 2, while one stored as 5 keeps the
        // constructor value.
        if (priority != actionTypeOptional.get().getPriority()) {
            pendingAction.modifyPriority(priority);
        }
        // The id is set after construction because no constructor takes one.
        pendingAction.setId(queryResult.getString(queryResult.getColumnIndexByName(FIELD_ID)));
        return Optional.of(pendingAction);
    }

}
