package net.quaritor.mobicontrol.preconditions;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks of program invariants.
 */
public final class Preconditions {

    private static final Logger LOGGER = LoggerFactory.getLogger(Preconditions.class);

    private Preconditions() {
    }

    /**
     * Reports a broken invariant. It logs the message with the caller's stack trace and returns, so
     * the caller carries on with its fallback.
     */
    public static void fail(final String message) {
        LOGGER.error("Precondition failed: {}", message, new IllegalStateException(message));
    }

    /**
     * @return the reference
     * @throws NullPointerException if it is null
     */
    public static <T> T checkNotNull(final T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Checks that index is a position in a list of that size, i.e. 0 to size inclusive.
     *
     * @return the index
     * @throws IndexOutOfBoundsException otherwise
     */
    public static int checkPositionIndex(final int index, final int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index " + index + " out of range 0.." + size);
        }
        return index;
    }

    /**
     * Passes the value to the action unless it is null.
     */
    public static <T> void actIfNotNull(final T value, final Consumer<T> action) {
        if (value != null) {
            action.accept(value);
        }
    }
}
