/*
 * Converts server messages to and from a JSON object that holds an integer event and, for a
 * BaseDsMessage, its text and the log level by name. Parsing is the lenient inverse: a missing
 * level means INFO, missing text means null, and a malformed payload yields absent instead of an
 * exception.
 */
package net.quaritor.mobicontrol.ds.message;

import com.google.common.base.Optional;

import net.quaritor.comm.McEvent;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a server message as a JSON object of its text, event and log level.
 */
public class JsonServerMessageSerializer implements ServerMessageSerializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonServerMessageSerializer.class);
    private static final String TEXT = "text";
    private static final String EVENT = "event";
    private static final String LEVEL = "level";

    @Override
    public String serializeMessage(final ServerMessage serverMessage) {
        final JSONObject json = new JSONObject();
        try {
            // The event is written for every message type; text and level only for BaseDsMessage.
            json.put(EVENT, serverMessage.getMcEventType().toInt());
            if (serverMessage instanceof BaseDsMessage) {
                final BaseDsMessage message = (BaseDsMessage) serverMessage;
                json.put(TEXT, message.getMessage());
                json.put(LEVEL, message.getLogLevel().name());
            }
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep the method signature
            // plain.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    @Override
    public Optional<ServerMessage> parseServerMessage(final String payload) {
        try {
            final JSONObject json = new JSONObject(payload);
            // A level name that is not a LogLevel constant throws IllegalArgumentException, which
            // is caught below: {"event":1,"level":"DEBUG"} parses to absent. A missing event makes
            // getInt throw JSONException, which also gives absent.
            final LogLevel level = LogLevel.valueOf(json.optString(LEVEL, LogLevel.INFO.name()));
            return Optional.<ServerMessage>of(new BaseDsMessage(json.optString(TEXT, null),
                    McEvent.fromInt(json.getInt(EVENT)), level));
        } catch (JSONException | IllegalArgumentException e) {
            LOGGER.warn("Unreadable stored message {}", payload, e);
            return Optional.absent();
        }
    }
}
