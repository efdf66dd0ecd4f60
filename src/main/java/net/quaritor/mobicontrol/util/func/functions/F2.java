package net.quaritor.mobicontrol.util.func.functions;

/**
 * A function of two arguments.
 *
 * @param <R> result type
 * @param <A> first argument type
 * @param <B> second argument type
 */
public interface F2<R, A, B> {
    R f(A a, B b);
}
