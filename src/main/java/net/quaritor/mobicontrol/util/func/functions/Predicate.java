package net.quaritor.mobicontrol.util.func.functions;

/**
 * A test on one element. Implement {@link #f}; {@link #test} is the same call.
 *
 * @param <E> element type
 */
public interface Predicate<E> extends F<Boolean, E> {

    default Boolean test(final E item) {
        return f(item);
    }
}
