package net.quaritor.mobicontrol.util;

/**
 * Argument and state checks that fail fast with an unchecked exception.
 */
public final class Assert {

    private Assert() {
    }

    /**
     * @throws IllegalArgumentException if the object is null
     */
    public static void notNull(final Object object) {
        notNull(object, "argument can't be null");
    }

    /**
     * @throws IllegalArgumentException with the message if the object is null
     */
    public static void notNull(final Object object, final String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalArgumentException with the message if the text is null or empty
     */
    public static void hasLength(final String text, final String message) {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalArgumentException with the message if the expression is false
     */
    public static void isTrue(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalStateException with the message if the expression is false
     */
    public static void state(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
