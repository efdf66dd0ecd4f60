package net.quaritor.mobicontrol.resources;

/**
 * Maps an integer resource ID to its string.
 */
public interface ResourceStringMap {

    /**
     * Returns the resource string associated with the identifier passed.
     *
     * @param id The identifier (resource ID) in the resource mapping.
     * @return The corresponding string that represents the resource.
     */
    String get(int id);
}
