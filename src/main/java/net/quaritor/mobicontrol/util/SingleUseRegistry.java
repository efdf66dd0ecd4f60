package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

/**
 * A registry for objects of type T for a one-time-retrieval. Instead of a factory that
 * creates a new object for every retrieval, this registry retrieves a previously registered object.
 * Furthermore, any registered entries do not survive being retrieved.
 */
public class SingleUseRegistry<T> {
    /**
     * ConcurrentHashMap rejects null ids and values, so add(id, null) throws and a null from
     * remove always means "not registered".
     */
    private final Map<String, T> registerers = new ConcurrentHashMap<>();

    /**
     * Adds an object to this registry and identifies it by an ID.
     * @param id The ID that identifies the object
     * @param value The object to register
     */
    public void add(String id, T value) {
        // A duplicate id throws and keeps the earlier value.
        if (registerers.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("This id has already been registered.");
        }
    }

    /**
     * Retrieves a previously registered object from the registry. If a registered object is
     * retrieved successfully, this registry will no longer hold on to the registered object.
     * @param id The ID that the entry was registered with.
     * @return An {@link com.google.common.base.Optional} containing the registered object or
     * an {@code Optional.absent()} if the object couldn't be found.
     */
    public Optional<T> retrieve(String id) {
        // remove makes retrieval one-shot: a second retrieve with the same id returns absent.
        return Optional.fromNullable(registerers.remove(id));
    }

    /**
     * Determines whether an object was previously registered with this id and registry has not been
     * retrieved yet.
     * @param id The ID used to register an object.
     * @return true if the registry holds a non-null object associated with the id.
     */
    public boolean hasRegisteredId(String id) {
        // Turns false once the entry has been retrieved.
        return registerers.containsKey(id);
    }
}
