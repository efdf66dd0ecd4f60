package net.quaritor.mobicontrol.util.func.functions;

/**
 * A function of one argument.
 *
 * @param <R> result type
 * @param <A> argument type
 */
public interface F<R, A> {
    R f(A a);
}
