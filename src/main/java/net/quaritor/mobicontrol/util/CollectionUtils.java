package net.quaritor.mobicontrol.util;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Utilities to work with collections.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * Checks if a supplied string {@code needle} is contained in a collection of strings {@code haystack}, ignoring cases.
     *
     * @param haystack collection to check
     * @param needle   string to check for
     * @return true for found entries only
     */
    public static boolean containsEqualsIgnoreCase(final Collection<String> haystack, final String needle) {
        // needle must not be null. Null entries in haystack never match.
        for (final String currentString : haystack) {
            if (needle.equalsIgnoreCase(currentString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null argument is treated as empty, and the result is never null.
     */
    public static <T> Set<T> merge(final Iterable<T> iterable1, final Iterable<T> iterable2) {
        final Set<T> result;
        if (iterable1 == null && iterable2 == null) {
            result = new HashSet<>();
        } else if (iterable1 == null) {
            result = new HashSet<>(Lists.newArrayList(iterable2));
        } else if (iterable2 == null) {
            result = new HashSet<>(Lists.newArrayList(iterable1));
        } else {
            result = new HashSet<>(Lists.newArrayList(Iterables.concat(iterable1, iterable2)));
        }
        return result;
    }
}
