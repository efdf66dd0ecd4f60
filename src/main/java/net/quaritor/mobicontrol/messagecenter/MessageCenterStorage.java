package net.quaritor.mobicontrol.messagecenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import net.quaritor.mobicontrol.sql.SqlDatabase;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Message-center entries live in the messages table, one row per string _id, and are read back
 * newest first.
 */
public class MessageCenterStorage {
    static final String FIELD_ID = "_id";
    static final String FIELD_TEXT = "text";
    static final String FIELD_TITLE = "title";
    static final String FIELD_DATE = "date";
    static final String FIELD_READ = "read";
    static final String FIELD_TIMEOUT = "timeout";
    static final String FIELD_BUTTONS = "buttons";
    static final String FIELD_ICON = "icon";
    static final String FIELD_HAS_TEXTBOX = "has_text_box";
    static final String FIELD_DEFAULT_TEXT = "text_box_default_text";

    static final String TABLE = "messages";

    private final DatabaseHelper databaseHelper;

    @Inject
    public MessageCenterStorage(final DatabaseHelper databaseHelper) {
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");

        this.databaseHelper = databaseHelper;
    }

    /**
     * Saves the given entity in the database. If the entity already exists in
     * the database, it gets replaced.
     */
    public String store(final MessageEntryItem item) {
        final Map<String, Object> values = new HashMap<>();
        values.put(FIELD_TEXT, item.getText());
        values.put(FIELD_TITLE, item.getTitle());
        values.put(FIELD_DATE, item.getDate().getTime());
        // Booleans are stored as 1 or 0. When read back, only 1 counts as true.
        values.put(FIELD_READ, item.isRead() ? 1 : 0);
        values.put(FIELD_TIMEOUT, item.getTimeout());
        values.put(FIELD_BUTTONS, item.getButtons());
        values.put(FIELD_ICON, item.getIcon());
        // An item without an id gets a random UUID written back into it, so the caller's item
        // carries the id afterwards. An item that already has an id keeps it, so storing it again
        // replaces the same row.
        if (StringUtils.isEmpty(item.getId())) {
            item.setId(UUID.randomUUID().toString());
        }
        values.put(FIELD_ID, item.getId());
        values.put(FIELD_HAS_TEXTBOX, convertBooleanToInteger(item.hasTextBox()));
        values.put(FIELD_DEFAULT_TEXT, item.getDefaultText());

        // The row is inserted with replacement, which gives the replace-on-same-id behaviour
        // described above.
        databaseHelper.getDatabase().insertRowWithReplacement(TABLE, "", values);

        return item.getId();
    }

    public void delete(final String id) {
        final String whereClause = FIELD_ID + " = ?";
        databaseHelper.getDatabase().deleteRows(TABLE, whereClause, new String[]{id});
    }

    public void deleteAll() {
        // A null where clause deletes every row in the table.
        databaseHelper.getDatabase().deleteRows(TABLE, null, null);
    }

    /**
     * Gets all items that have no text box.
     *
     * @return list of all the message boxes without text boxes that need to be shown.
     */
    public List<MessageEntryItem> getAllShowableMessages() {
        // Only rows stored with has_text_box 0 are returned.
        return getItems(FIELD_HAS_TEXTBOX + " = 0", null);

    }

    private static MessageEntryItem createFromQueryResult(SqlQueryResult queryResult) {
        final String text = queryResult.getString(queryResult.getColumnIndexByName(FIELD_TEXT));
        final String title = queryResult.getString(queryResult.getColumnIndexByName(FIELD_TITLE));
        final Date date = new Date(queryResult.getLong(queryResult.getColumnIndexByName(FIELD_DATE)));
        // Any stored value other than 1, including a missing one, reads as false.
        final boolean read = queryResult.getInt(queryResult.getColumnIndexByName(FIELD_READ)) == 1;
        final int timeout = queryResult.getInt(queryResult.getColumnIndexByName(FIELD_TIMEOUT));
        final String buttons = queryResult.getString(queryResult.getColumnIndexByName(FIELD_BUTTONS));
        final int icon = queryResult.getInt(queryResult.getColumnIndexByName(FIELD_ICON));
        final boolean hasTextBox = queryResult.getInt(queryResult.getColumnIndexByName(FIELD_HAS_TEXTBOX)) == 1;
        final String defaultText = queryResult.getString(queryResult.getColumnIndexByName(FIELD_DEFAULT_TEXT));
        final MessageEntryItem item = new MessageEntryItem(text, title, date, read, timeout, buttons, icon, hasTextBox, defaultText);
        // The id is not a constructor argument, so it is set afterwards from the _id column.
        item.setId(queryResult.getString(queryResult.getColumnIndexByName(FIELD_ID)));

        return item;
    }

    /**
     * Gets a MessageEntryItem based on its database id.
     *
     * @param id the id that should be retrieved
     * @return database entry or null if it was not found.
     */
    public MessageEntryItem getItem(final String id) {
        StringBuilder selectionBuilder = new StringBuilder();

        final String whereClause = selectionBuilder.append(FIELD_ID).append(" = ?").toString();

        final List<MessageEntryItem> items = getItems(whereClause, new String[]{id});
        // No match gives null. If several rows match, the first one is returned, which is the
        // newest by date.
        if (items.isEmpty()) {
            return null;
        }

        return items.get(0);
    }

    /**
     * Gets all unread Message entries
     *
     * @return list of all unread items
     */
    public List<MessageEntryItem> getUnreadItems() {
        // Unread means the read column is 0, as written by store.
        final StringBuilder selectionBuilder = new StringBuilder(FIELD_READ).append(" = ")
                .append("'0'");
        return getItems(selectionBuilder.toString(), null);
    }

    /**
     * Returns the items that match the select arguments supplied.
     *
     * @param selection     selection string
     * @param selectionArgs selection arguments
     * @return list of found entries
     */
    private List<MessageEntryItem> getItems(final String selection, final String[] selectionArgs) {
        final SqlDatabase db = databaseHelper.getDatabase();
        final List<MessageEntryItem> listItems = new ArrayList<>();
        // A null column list returns all columns. Rows are ordered by date, newest first.
        final SqlQueryResult cursor = db.query(TABLE, null, selection, selectionArgs, null, null, FIELD_DATE + " DESC");
        // A null cursor is treated as no rows, so callers always get a list.
        if (cursor == null) {
            return listItems;
        }

        // The cursor is closed even if mapping a row throws.
        try {
            while (cursor.moveToNextRow()) {
                final MessageEntryItem item = createFromQueryResult(cursor);
                listItems.add(item);
            }
        } finally {
            cursor.close();
        }
        return listItems;
    }

    /**
     * Converts boolean value into an integer value.
     *
     * @param value value to be converted
     * @return integer value of the supplied boolean.
     */
    private static int convertBooleanToInteger(final boolean value) {
        return value ? 1 : 0;
    }

}
