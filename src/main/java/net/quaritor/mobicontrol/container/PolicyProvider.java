package net.quaritor.mobicontrol.container;

/**
 * Gives the policy object of one kind that applies to a container.
 */
public interface PolicyProvider<T> {
    T get(Container container) throws PolicyProviderException;
}
