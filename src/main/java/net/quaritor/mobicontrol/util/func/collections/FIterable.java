package net.quaritor.mobicontrol.util.func.collections;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.util.func.functions.F;
import net.quaritor.mobicontrol.util.func.functions.F2;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

/***
 * This class is a general collection wrapper implementing a number of
 * methods to get functional feeling programming for most simple tasks.
 *
 *
 * @param <E>
 *        item type contained in collection
 */
public class FIterable<E> implements Iterable<E> {

    private final Collection<E> collection;

    /**
     * Wraps the collection in a read-only view, not a copy. Callers cannot modify it through this
     * wrapper, but later changes to the passed collection still show through.
     */
    FIterable(final Collection<E> collection) {
        this.collection = Collections.unmodifiableCollection(collection);
    }

    /**
     * Static utility method to wrap underlying collection
     *
     * @return wrapped unmodifiable collection
     */
    public static <E> FIterable<E> of(final Collection<E> collection) {
        return new FIterable<E>(collection);
    }

    public static <E> FIterable<E> of(final E... items) {
        // Arrays.asList is backed by the varargs array, so later writes to that array are visible
        // here.
        return new FIterable<E>(Arrays.asList(items));
    }

    public static <E> FIterable<E> of(final Enumeration<E> enumeration) {
        // Collections.list copies the elements out and uses up the enumeration, so the enumeration
        // has nothing left afterwards.
        return new FIterable<E>(Collections.list(enumeration));
    }

    /**
     * Returns wrapped collection as immutable list
     *
     * @return unmodifiable list copied from collection
     */
    public List<E> toList() {
        // The copy is taken at call time; later changes to the source collection do not reach the
        // returned list.
        final List<E> list = new ArrayList<E>(collection.size());
        list.addAll(collection);
        return Collections.unmodifiableList(list);
    }

    /**
     * Returns wrapped collection as new list
     *
     * @return mutable List copied from collection
     */
    public List<E> toMutableList() {
        final List<E> list = new ArrayList<E>(collection.size());
        list.addAll(collection);
        return list;
    }

    /**
     * Copies list to typed array
     *
     * @param value
     *        source array
     * @return typed array of elements or empty if list is empty
     * @see List
     */
    public <E> E[] toArray(final E[] value) {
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
     * @return a collection consisting of mapped collection items
     */
    public <R> FIterable<R> map(final F<R, E> f) {
        // Evaluation is eager: the function runs once per item, in iteration order, before this
        // returns.
        final List<R> result = new ArrayList<R>(collection.size());
        for (final E item : collection) {
            result.add(f.f(item));
        }
        return FIterable.of(result);
    }

    /***
     * Maps collection items using a map function,
     * which is basic analogue of lambda expressions,
     * where every item is expanded to a collection
     * of mapped items of struct[item] -> struct[R]
     *
     * @param f
     *        a lambda function
     * @return flat-mapped collection of items
     */
    public <R> FIterable<R> flatMap(final F<? extends Collection<R>, E> f) {
        // The capacity is only a starting size. Each item may expand to any number of results,
        // including none.
        final List<R> result = new ArrayList<R>(collection.size());
        for (final E item : collection) {
            result.addAll(f.f(item));
        }
        return FIterable.of(result);
    }

    /**
     * Reduces the collection using a binary operator (reduction),
     * which takes an initial value and applies it to all elements of the collection
     *
     * @param initialValue
     *        starting value
     * @param f
     *        binary operator (reduction method)
     * @param <R>
     *        collection and result item type
     * @return result of a binary operation applied to all collection items
     */
    public <R> R reduce(final R initialValue, final F2<R, R, E> f) {
        // For an empty collection the initial value comes back unchanged.
        R result = initialValue;
        for (final E item : collection) {
            result = f.f(result, item);
        }
        return result;
    }

    /**
     * Filters collection items by a function condition,
     * which returns the items matching a given function
     *
     * @param f
     *        filter function condition
     * @return new collection containing filtered collection items
     */
    public FIterable<E> filter(final F<Boolean, E> f) {
        // The predicate returns Boolean, so a null result would fail when unboxed in the if.
        final Collection<E> result = new ArrayList<E>();
        for (final E item : collection) {
            if (f.f(item)) {
                result.add(item);
            }
        }
        return of(result);
    }

    /**
     * Takes first X items from a list where X equals to the {@code limit} parameter.
     *
     * @param limit
     *        amount of elements to take
     * @return collection consisting of items from the original collection
     */
    public FIterable<E> take(final int limit) {
        // A limit of zero or less gives an empty result. A limit larger than the size returns
        // every item.
        final Collection<E> taken = new ArrayList<E>();
        final Iterator<E> iterator = collection.iterator();
        for (int i = 0; iterator.hasNext() && i < limit; i += 1) {
            taken.add(iterator.next());
        }
        return of(taken);
    }

    /**
     * Filters collection items by a function condition,
     * which returns items not matching a specified function.
     * <p/>
     * The condition is actually the opposite of what {@link FIterable#filter(F)} does,
     * but it's simply a language sugar to allow flow programs to be more convinient.
     *
     * @param f
     *        filter function condition
     * @return new collection containing filtered collection items
     */
    public FIterable<E> filterNot(final F<Boolean, E> f) {
        final Collection<E> result = new ArrayList<E>();
        for (final E item : collection) {
            if (!f.f(item)) {
                result.add(item);
            }
        }
        return of(result);
    }

    /**
     * Tests whether applying the given function to each collection item, yields true for all items
     *
     * @param f
     *        Boolean function
     * @return true if predicate function yields true for all elements of the collection
     *         otherwise returns false
     */
    public boolean all(final F<Boolean, E> f) {
        // Stops at the first false. An empty collection yields true.
        for (final E item : collection) {
            if (!f.f(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests whether specified predicate yields true for any item of the collection
     *
     * @param f
     *        Boolean condition
     * @return true if condition is met and false if no items matching this condition
     */
    public boolean any(final F<Boolean, E> f) {
        // Stops at the first match. An empty collection yields false.
        for (final E item : collection) {
            if (f.f(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds first item of the collection for which specified predicate yields true.<br/>
     * The result is wrapped in Optional object
     *
     * @param predicate
     *        Boolean condition function
     * @return optional object containing an expected value or absent if no items matching this condition
     */
    public Optional<E> findFirst(final Predicate<E> predicate) {
        // Optional.of rejects null, so a null item that matches throws instead of returning.
        for (final E item : collection) {
            if (predicate.test(item)) {
                return Optional.of(item);
            }
        }
        return Optional.<E> absent();
    }

    /**
     * Applies procedure specified as f1 to each collection item, discarding the result
     *
     * @param f1
     *        procedure applied to each item
     */
    public void apply(final F<Void, E> f1) {
        for (final E item : collection) {
            f1.f(item);
        }
    }

    /**
     * Returns wrapped collection as a set
     *
     * @return mutable HashSet copied from collection
     */
    public Set<E> toSet() {
        // Unlike toList, this copy is mutable, and duplicates collapse.
        return new HashSet<E>(collection);
    }

    /**
     * Tests whether any of elements in check list can be found in collection
     *
     * @param checkList
     *        collection to check items
     * @return true if there are any of the elements in this iterable collection
     */
    public boolean containsAnyOf(final Collection<E> checkList) {
        // Membership uses checkList.contains, so equality follows checkList's own rules. An empty
        // checkList always gives false.
        return any(
            new F<Boolean, E>() {
                @Override
                public Boolean f(final E item) {
                    return checkList.contains(item);
                }
            }
        );
    }
}
