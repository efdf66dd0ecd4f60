/*
 * Static helpers that build lists and sets from varargs or copy any Iterable into a new
 * collection. The iterable conversions all go through iterableToCollection. It adds each element,
 * in iteration order, to the collection it is given and returns that same collection, which is why
 * callers can cast the result back to the type they passed in. The list and set variants then wrap
 * that copy as unmodifiable.
 */
package net.quaritor.mobicontrol.util.func.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Collect {

    private Collect() {
    }

    /**
     * Constructs and returns List containing passed items. Shortcut for {@link Arrays#asList(Object[]) asList} method
     * for better readability
     */
    public static <E> List<E> listOf(final E... items) {
        return Arrays.asList(items);
    }

    /**
     * Constructs and returns Set containing passed items.
     */
    public static <E> Set<E> setOf(final E... items) {
        // Duplicates collapse under equals, so setOf(1, 1, 2) yields a two-element set.
        final Set<E> set = new HashSet<E>();
        Collections.addAll(set, items);
        return set;
    }

    public static <E> List<E> iterableToList(final Iterable<E> iterable) {
        return Collections.unmodifiableList(iterableToMutableList(iterable));
    }

    public static <E> List<E> iterableToMutableList(final Iterable<E> iterable) {
        return (List<E>)iterableToCollection(iterable, new ArrayList<E>());
    }

    public static <E> Set<E> iterableToSet(final Iterable<E> iterable) {
        return Collections.unmodifiableSet((Set<E>)iterableToCollection(iterable, new HashSet<E>()));
    }

    private static <E> Collection<E> iterableToCollection(final Iterable<E> iterable, final Collection<E> collection) {
        for (final E item : iterable) {
            collection.add(item);
        }
        return collection;
    }
}
