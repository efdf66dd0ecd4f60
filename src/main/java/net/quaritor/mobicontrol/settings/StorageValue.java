/*
 * Wraps one nullable string so that values of several types share one persistence format. Numbers
 * and dates are stored as decimal text, booleans as "1" or "0", and objects as Gson JSON. The
 * typed getters turn the text back through ParseUtils and return a Guava Optional. A null string
 * marks the empty value.
 */
package net.quaritor.mobicontrol.settings;

import com.google.common.base.Optional;
import com.google.gson.Gson;

import java.util.Date;

import net.quaritor.mobicontrol.util.ParseUtils;

/**
 * Class representing a generic value type for persistence. One can use this class to store use and retrieve values
 * of different types using same persistence layer. To retrieve stored value client can use utility method, like
 * getInteger(), etc.
 */
public class StorageValue {

    /**
     * Returned by every empty() call; its value is final and null, so one instance serves all
     * callers and isEmpty() is true for it.
     */
    private static final StorageValue EMPTY_VALUE = new StorageValue(null);

    private final String value;

    /*package*/ StorageValue(final String value) {
        this.value = value;
    }

    public static StorageValue empty() {
        return EMPTY_VALUE;
    }

    public static StorageValue fromString(final String value) {
        return new StorageValue(value);
    }

    public static StorageValue fromBoolean(final boolean value) {
        // Booleans go through the integer form, so fromBoolean(true) stores "1" and
        // fromBoolean(false) stores "0"; getBoolean reads them back from that integer.
        return fromInt(value ? 1 : 0);
    }

    public static StorageValue fromLong(final long value) {
        return new StorageValue(String.valueOf(value));
    }

    public static StorageValue fromInt(final int value) {
        return new StorageValue(String.valueOf(value));
    }

    public static StorageValue fromDate(final Date date) {
        // Stores milliseconds since the epoch as decimal text; a null date throws
        // NullPointerException at getTime().
        return new StorageValue(String.valueOf(date.getTime()));
    }

    public static <T> StorageValue fromStorageValueSerializable(final T value) {
        final Gson gson = new Gson();
        // A new Gson is made on each call; read the JSON back with getStorageValueSerializable
        // using the same class.
        return new StorageValue(gson.toJson(value));
    }

    public Optional<String> getString() {
        // Returns the raw text unparsed; it is absent exactly when isEmpty() is true.
        return Optional.fromNullable(value);
    }

    public Optional<Integer> getInteger() {
        return ParseUtils.parseInteger(value);
    }

    public Optional<Boolean> getBoolean() {
        final Optional<Integer> intValue = getInteger();
        // Any nonzero integer counts as true, so "2" and "-1" both give true and "0" gives false;
        // if getInteger yields absent, so does this.
        return intValue.isPresent() ? Optional.of(intValue.get() != 0) : Optional.<Boolean>absent();
    }

    public Optional<Long> getLong() {
        return ParseUtils.parseLong(value);
    }

    public Optional<Float> getFloat() {
        return ParseUtils.parseFloat(value);
    }

    public Optional<Date> getDate() {
        return ParseUtils.parseDate(value);
    }

    public <T> Optional<T> getStorageValueSerializable(final Class<T> instanceType) {
        return ParseUtils.parseJson(instanceType, value);
    }

    public boolean isEmpty() {
        return value == null;
    }

    @Override
    public String toString() {
        return "StorageValue{"
                + "value='" + value + '\''
                + '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final StorageValue that = (StorageValue) o;
        // Equality and hash use only the wrapped text, so fromInt(1) equals fromBoolean(true) and
        // fromLong(1).
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
