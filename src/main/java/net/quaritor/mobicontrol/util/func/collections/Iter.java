package net.quaritor.mobicontrol.util.func.collections;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import net.quaritor.mobicontrol.util.func.functions.F;
import net.quaritor.mobicontrol.util.func.functions.F2;
import net.quaritor.mobicontrol.util.func.functions.Predicate;
import net.quaritor.mobicontrol.util.func.functions.Procedure;

/**
 * This class is a common iterable wrapper having a number of
 * methods that allow to manipulate collection piece by piece in a functional style.
 *
 * @param <E>
 * item type contained in a collection
 */
public final class Iter<E> implements Iterable<E> {

    /**
     * Holds the iterable itself, not a copy; for map, filter and tail this is a lazy view over the
     * source.
     */
    private final Iterable<E> collection;

    Iter(final Iterable<E> collection) {
        this.collection = collection;
    }

    /**
     * Static utility method to wrap MUTABLE collection into iterator object.<br>
     * if you want to avoid collection list changes, use copyOf(Collection<E>) instead
     *
     * @return new Iter holding the collection reference
     */
    public static <E> Iter<E> of(final Collection<E> collection) {
        // No copy is made, so later changes to the passed collection are seen by every later
        // traversal.
        return new Iter<E>(collection);
    }

    /**
     * Wraps a copy of Collection instance into a new Iter object
     *
     * @return new Iter holding a newly created collection
     */
    public static <E> Iter<E> copyOf(final Collection<E> collection) {
        // Snapshot of the collection at call time, isolated from later changes to the source.
        return of(new ArrayList<E>(collection));
    }

    /**
     * Wraps passed items into a new Iter object
     *
     * @return Iter wrap of the fixed-size list containing passed items
     */
    public static <E> Iter<E> of(final E... items) {
        return of(Arrays.asList(items));
    }

    /**
     * Copies Iter wrapped collection to an immutable list
     *
     * @return unmodifiable list copied from collection
     */
    public List<E> toList() {
        // Forces a full traversal, so for a mapped or filtered Iter the mapper or predicate runs
        // on each item now.
        return Collect.iterableToList(collection);
    }

    /**
     * Copies Iter wrapped collection to immutable Set
     *
     * @return unmodifiable set copied from collection
     */
    public Set<E> toSet() {
        return Collect.iterableToSet(collection);
    }

    /**
     * Returns wrapped collection as new list
     *
     * @return mutable List copied from collection
     */
    public List<E> toMutableList() {
        return Collect.iterableToMutableList(collection);
    }

    /**
     * Copies list to typed array
     *
     * @param value
     * source array
     * @return typed array of elements or empty if list is empty
     * @see List
     */
    public E[] toArray(final E[] value) {
        return toList().toArray(value);
    }

    @Override
    public Iterator<E> iterator() {
        return collection.iterator();
    }

    /**
     * Maps collection items using a map function,
     * which is basic analogue of lambda expressions
     *
     * @return a lazily evaluated collection which consists of mapped collection items
     */
    public <R> Iter<R> map(final F<R, E> mapper) {
        // Lazy: nothing runs until iteration. The mapper runs again on every traversal, once per
        // next() call, and never in hasNext().
        return new Iter<R>(
            new Iterable<R>() {
                @Override
                public Iterator<R> iterator() {
                    return new Iterator<R>() {

                        private final Iterator<E> srcIterator = Iter.this.iterator();

                        @Override
                        public boolean hasNext() {
                            return srcIterator.hasNext();
                        }

                        @Override
                        public R next() {
                            return mapper.f(srcIterator.next());
                        }

                        @Override
                        public void remove() {
                            throw new UnsupportedOperationException("remove() is not supported by " + this.getClass().getCanonicalName());
                        }
                    };
                }
            }
        );
    }

    /**
     * Reduces the collection to a single value starting from the initial value
     */
    public <R> R reduce(final R initialValue, final F2<R, R, E> reducer) {
        R result = initialValue;
        for (final E item : collection) {
            result = reducer.f(result, item);
        }
        return result;
    }

    /**
     * Executes the procedure for each element
     */
    public void forEach(final Procedure<E> procedure) {
        for (final E item : collection) {
            procedure.execute(item);
        }
    }

    /**
     * Filters the collection using specified predicate function
     */
    public Iter<E> filter(final Predicate<E> predicate) {
        return new Iter<E>(
            new Iterable<E>() {
                @Override
                public Iterator<E> iterator() {
                    return new Iterator<E>() {
                        // Each call to iterator() starts a fresh pass over the source, so the
                        // filtered view can be traversed more than once.
                        private final Iterator<E> srcIterator = collection.iterator();

                        private E nextValue;

                        private boolean isNextValueReady;

                        @Override
                        public boolean hasNext() {
                            // hasNext() caches the found match, so calling it repeatedly does not
                            // skip elements. next() clears the flag so the following call looks
                            // further.
                            if (isNextValueReady) {
                                return true;
                            }

                            while (srcIterator.hasNext()) {
                                nextValue = srcIterator.next();
                                if (predicate.test(nextValue)) {
                                    isNextValueReady = true;
                                    return true;
                                }
                            }

                            return false;
                        }

                        @Override
                        public E next() {
                            if (!hasNext()) {
                                throw new NoSuchElementException();
                            }

                            isNextValueReady = false;
                            return nextValue;
                        }

                        @Override
                        public void remove() {
                            throw new UnsupportedOperationException("remove() is not supported by " + this.getClass().getCanonicalName());
                        }
                    };
                }
            }
        );
    }

    /**
     * Gets first element from iterator
     *
     * @return first element of collection
     * @throws NoSuchElementException
     * if collection is empty
     */
    public E head() {
        // Each call opens a new iterator. On an empty collection next() throws
        // NoSuchElementException.
        return collection.iterator().next();
    }

    /**
     * Skips first element of collection
     *
     * @return collection containing elements starting from second
     * @throws NoSuchElementException
     * if collection is empty
     */
    public Iter<E> tail() {
        // The source iterator is created and advanced past the first element right away, so an
        // empty collection throws here, not on first use.
        final Iterator<E> iter = collection.iterator();
        iter.next();
        return new Iter<E>(
            new Iterable<E>() {
                @Override
                public Iterator<E> iterator() {
                    // Every call opens a fresh source iterator past the first element, so the
                    // tail can be traversed more than once.
                    final Iterator<E> tailIter = collection.iterator();
                    tailIter.next();
                    return tailIter;
                }
            }
        );
    }

    /**
     * Finds first element of a collection matching the predicate
     *
     * @param predicate
     * Boolean condition function
     * @return optional object containing an expected value or absent if no items matching this condition
     */
    public Optional<E> findFirst(final Predicate<E> predicate) {
        for (final E item : collection) {
            if (predicate.test(item)) {
                // fromNullable turns a matching null into absent, which looks the same as no
                // match.
                return Optional.fromNullable(item);
            }
        }
        return Optional.<E> absent();
    }

    /**
     * Truth test
     *
     * @param predicate function object to test each element
     * @return true if predicate function yields true for all elements of the collection
     * otherwise returns false
     */
    public boolean all(final Predicate<E> predicate) {
        for (final E item : collection) {
            if (!predicate.test(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Existance test
     *
     * @param predicate function object to test each element
     * @return true if predicate is true for at least one element
     * otherwise returns false
     */
    public boolean any(final Predicate<E> predicate) {
        for (final E item : collection) {
            if (predicate.test(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts given collection using specified comparator
     */
    public Iter<E> sort(final Comparator<E> c) {
        // Sorts a mutable copy; the wrapped collection keeps its order. The result is an eager
        // Iter over that copy.
        final List<E> list = toMutableList();
        Collections.sort(list, c);
        return Iter.of(list);
    }

    /**
     * Applies the procedure to each element, discarding the result
     *
     * @param f applied procedure returns nothing
     */
    public void apply(final Procedure<E> f) {
        for (final E element : collection) {
            f.f(element);
        }
    }

}
