/*
 * Turns a pending action's MessageData into a JSON string for the database and back again, and
 * checks stored text before it is read. Empty text stands for no extras in all three methods, so
 * null data, an empty string and an empty MessageData map onto one another.
 */
package net.quaritor.mobicontrol.pendingaction;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.StringUtils;

import java.util.Map;

/**
 * Keeps a pending action's extras as a JSON object: strings and booleans come back as they went in, whole numbers
 * as int when they fit, else long.
 */
public class JsonPendingActionStorage extends PendingActionStorage {
    /**
     * One shared Gson instance serves every call; Gson keeps no state between conversions.
     */
    private static final Gson GSON = new Gson();

    @Inject
    public JsonPendingActionStorage(final DatabaseHelper databaseHelper) {
        super(databaseHelper);
    }

    @Override
    String stringifyMessageData(final MessageData extraData) {
        // Null data is stored as the empty string, which unstringifyMessageData turns back into an
        // empty MessageData.
        return extraData == null ? "" : GSON.toJson(extraData);
    }

    @Override
    MessageData unstringifyMessageData(final String extraData) {
        final MessageData data = new MessageData();
        // Empty text yields empty data without being parsed.
        if (StringUtils.isEmpty(extraData)) {
            return data;
        }
        for (final Map.Entry<String, JsonElement> entry : JsonParser.parseString(extraData).getAsJsonObject().entrySet()) {
            // Only primitive members are kept; nested objects, arrays and JSON nulls are dropped.
            if (entry.getValue().isJsonPrimitive()) {
                final JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
                if (value.isBoolean()) {
                    data.putBoolean(entry.getKey(), value.getAsBoolean());
                } else if (value.isNumber() && value.getAsDouble() == (int) value.getAsDouble()) {
                    // Chosen when the value equals its int cast: 42.0 gives 42, while 3e9 casts to
                    // 2147483647, fails the test and moves on.
                    data.putInt(entry.getKey(), value.getAsInt());
                } else if (value.isNumber() && value.getAsDouble() == Math.rint(value.getAsDouble())) {
                    // Whole numbers past the int range, such as 3000000000, come back as long.
                    data.putLong(entry.getKey(), value.getAsLong());
                } else {
                    // Fractions such as 2.5 stay double; strings stay strings.
                    data.put(entry.getKey(), value.isNumber() ? (Object) value.getAsDouble() : value.getAsString());
                }
            }
        }
        return data;
    }

    @Override
    boolean isValidBundleData(final String extraBundleData) {
        if (StringUtils.isEmpty(extraBundleData)) {
            return true;
        }
        try {
            final JsonElement element = JsonParser.parseString(extraBundleData);
            // A top-level JSON null passes as well as an object; arrays and bare primitives fail.
            return element.isJsonObject() || element.isJsonNull();
        } catch (final JsonParseException e) {
            return false;
        }
    }
}
