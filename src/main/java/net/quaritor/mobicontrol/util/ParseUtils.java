/*
 * Turns text into Guava Optional numbers, dates and JSON objects, so callers test for presence
 * instead of catching exceptions. Each number parser rejects null first, then lets the boxed
 * valueOf parse and maps NumberFormatException to absent. parseDate builds on parseLong, and the
 * Class form of parseJson forwards to the Type form.
 */
package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parsing that never throws: text that does not parse, null included, gives an absent value.
 * Numbers are parsed as written, without trimming.
 */
public final class ParseUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ParseUtils.class);

    private ParseUtils() {
    }

    public static Optional<Integer> parseInteger(final String value) {
        if (value == null) {
            return Optional.absent();
        }
        try {
            // Surrounding spaces are not trimmed, so " 12" gives absent while "+12" gives 12;
            // "2147483648" overflows and gives absent.
            return Optional.of(Integer.valueOf(value));
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Long> parseLong(final String value) {
        if (value == null) {
            return Optional.absent();
        }
        try {
            return Optional.of(Long.valueOf(value));
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Double> parseDouble(final String value) {
        if (value == null) {
            return Optional.absent();
        }
        try {
            // Double.valueOf also accepts forms such as "NaN", "Infinity", "1e3" and "1.5d".
            return Optional.of(Double.valueOf(value));
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Float> parseFloat(final String value) {
        if (value == null) {
            return Optional.absent();
        }
        try {
            return Optional.of(Float.valueOf(value));
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    /**
     * Reads a date stored as epoch milliseconds.
     */
    public static Optional<Date> parseDate(final String value) {
        final Optional<Long> millis = parseLong(value);
        // For example, "0" gives the epoch instant, and "1.5" gives absent because only whole
        // milliseconds parse.
        return millis.isPresent() ? Optional.of(new Date(millis.get())) : Optional.<Date>absent();
    }

    public static <T> Optional<T> parseJson(final Class<T> type, final String json) {
        return parseJson((Type) type, json);
    }

    /**
     * Reads JSON with default Gson settings. Null text, the JSON literal null and malformed JSON
     * give absent.
     */
    public static <T> Optional<T> parseJson(final Type type, final String json) {
        if (json == null) {
            return Optional.absent();
        }
        try {
            // A new Gson on each call keeps the default settings; fromJson returns null for empty
            // text as well as for the literal null, and fromNullable maps that to absent.
            final T result = new Gson().fromJson(json, type);
            return Optional.fromNullable(result);
        } catch (final JsonParseException e) {
            LOGGER.warn("Failed to parse JSON as {}", type, e);
            return Optional.absent();
        }
    }
}
