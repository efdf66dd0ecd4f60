package net.quaritor.mobicontrol.util.func.functions;

/**
 * An action on one element. Implement {@link #execute}; {@link #f} is the same call.
 *
 * @param <E> element type
 */
public interface Procedure<E> {

    void execute(E item);

    default void f(final E item) {
        execute(item);
    }
}
