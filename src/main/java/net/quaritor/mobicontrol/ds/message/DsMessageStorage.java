/*
 * Persists ServerMessages as serialized payload rows in the ds_message table so they can be resent
 * later. storeMessage serializes a message and inserts it stamped with the current time; for
 * DEVICE_ERROR events it first deletes rows with an identical payload, so repeated errors keep one
 * copy. pullMessages parses all rows oldest first and then clears the table. The public methods
 * are synchronized on the instance.
 */
package net.quaritor.mobicontrol.ds.message;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

public class DsMessageStorage {
    public static final String KEY_MESSAGE = "message";

    private static final String TABLE = "ds_message";
    private static final String FIELD_CREATE_TIME = "create_time";
    private static final String FIELD_PAYLOAD = "payload";

    private final DatabaseHelper dbHelper;
    private final ServerMessageSerializer serverMessageSerializer;

    @Inject
    public DsMessageStorage(final DatabaseHelper dbHelper, final ServerMessageSerializer serverMessageSerializer) {
        this.dbHelper = dbHelper;
        this.serverMessageSerializer = serverMessageSerializer;
    }

    public synchronized void storeMessage(final ServerMessage serverMessage) {
        final String payload = serverMessageSerializer.serializeMessage(serverMessage);

        final McEvent mcEventType = serverMessage.getMcEventType();
        if (McEvent.DEVICE_ERROR == mcEventType) {
            deleteExistingPayload(payload);
        }

        storePayload(payload);
    }

    public synchronized List<ServerMessage> pullMessages() {
        // Only the ordering argument is given, create_time, so rows come back in insertion-time
        // order.
        final SqlQueryResult selectQuery = dbHelper.getDatabase().query(TABLE, null, null, null, null, null, FIELD_CREATE_TIME);
        final List<ServerMessage> serverMessages = new ArrayList<>();
        try {
            while (selectQuery.moveToNextRow()) {
                final Optional<ServerMessage> serverMessage = parseMessage(selectQuery);
                // Payloads that fail to parse are skipped, and the clear that follows discards
                // them.
                if (serverMessage.isPresent()) {
                    serverMessages.add(serverMessage.get());
                }
            }
        } finally {
            selectQuery.close();
        }
        // Every row is deleted, not only the ones read; holding the instance lock keeps
        // storeMessage from inserting between the read and the delete.
        clearTable();
        return serverMessages;
    }

    private synchronized void storePayload(final String payload) {
        final Map<String, Object> params = new HashMap<>();
        params.put(FIELD_CREATE_TIME, System.currentTimeMillis());
        params.put(FIELD_PAYLOAD, payload);
        dbHelper.getDatabase().insertNewRow(TABLE, "", params);
    }

    private synchronized void deleteExistingPayload(final String payload) {
        // The match is on the exact payload text, so two DEVICE_ERROR messages that serialize
        // identically collapse into the newer row.
        dbHelper.getDatabase().deleteRows(TABLE, FIELD_PAYLOAD + " = ?", new String[]{payload});
    }

    private void clearTable() {
        dbHelper.getDatabase().deleteRows(TABLE, null, null);
    }

    private Optional<ServerMessage> parseMessage(final SqlQueryResult query) {
        final String payload = query.getString(query.getColumnIndexByName(FIELD_PAYLOAD));
        return serverMessageSerializer.parseServerMessage(payload);
    }
}
