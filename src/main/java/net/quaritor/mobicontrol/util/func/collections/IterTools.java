/*
 * Small adapters for predicates and enumerations: factories for a non-null test and for negating a
 * predicate, plus a bridge that lets an Enumeration be walked with a for-each loop.
 */
package net.quaritor.mobicontrol.util.func.collections;

import java.util.Enumeration;
import java.util.Iterator;

import net.quaritor.mobicontrol.util.func.functions.Predicate;

public final class IterTools {

    private IterTools() {
    }

    public static <E> Predicate<E> notNull() {
        return new Predicate<E>() {
            @Override
            public Boolean f(final E item) {
                return item == null ? false : true;
            }
        };
    }

    public static <E> Predicate<E> not(final Predicate<E> predicate) {
        return new Predicate<E>() {
            @Override
            public Boolean f(final E item) {
                return !predicate.test(item);
            }
        };
    }

    /**
     * Every iterator() call wraps the same Enumeration, so once one pass has drained it, any later
     * pass yields no elements.
     */
    public static <E> Iterable<E> asIterable(final Enumeration<E> enumeration) {
        return new Iterable<E>() {
            @Override
            public Iterator<E> iterator() {
                return enumAsIterator(enumeration);
            }
        };
    }

    private static <E> Iterator<E> enumAsIterator(final Enumeration<E> enumeration) {
        return new Iterator<E>() {

            @Override
            public boolean hasNext() {
                return enumeration.hasMoreElements();
            }

            @Override
            public E next() {
                return enumeration.nextElement();
            }

            @Override
            public void remove() {
            }

        };
    }
}
