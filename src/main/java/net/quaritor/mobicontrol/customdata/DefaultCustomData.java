/*
 * Immutable name and value pair. toString puts both in quotes, so a null value prints as 'null'.
 */
package net.quaritor.mobicontrol.customdata;

/**
 * A custom data name and the value read for it.
 */
public class DefaultCustomData implements CustomData {
    private final String name;
    private final String value;

    public DefaultCustomData(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "CustomData{name='" + name + "', value='" + value + "'}";
    }
}
