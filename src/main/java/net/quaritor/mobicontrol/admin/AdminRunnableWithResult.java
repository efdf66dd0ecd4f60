package net.quaritor.mobicontrol.admin;

/**
 * An action that needs an active device administrator; {@link AdminContext} returns its default when the
 * administrator is not active.
 */
public interface AdminRunnableWithResult<V, T extends Throwable> {
    V run() throws T;

    V getDefault();

    String describe();
}
