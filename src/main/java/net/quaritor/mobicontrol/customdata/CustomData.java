package net.quaritor.mobicontrol.customdata;

/**
 * Model (DTO) for custom data representation.
 * <p>
 *     a tuple of (name, value).
 * </p>
 */
public interface CustomData {

    /**
     * Return the name.
     * @return the custom data name (key)
     */
    String getName();

    /**
     * Return the value.
     * @return the custom data value
     */
    String getValue();
}
