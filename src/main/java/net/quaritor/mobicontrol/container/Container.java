package net.quaritor.mobicontrol.container;

import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Where a policy or a package lives: the device itself, or a container known by its id. The device has the empty id.
 */
public final class Container {
    private static final String DEVICE_ID = "";
    private static final Container DEVICE = new Container(DEVICE_ID);

    private final String id;

    private Container(final String id) {
        this.id = id;
    }

    public static Container forDevice() {
        return DEVICE;
    }

    /**
     * An empty or null id is the device.
     */
    public static Container fromId(final String id) {
        return StringUtils.isEmpty(id) ? DEVICE : new Container(id);
    }

    public String getId() {
        return id;
    }

    public boolean isDevice() {
        return DEVICE_ID.equals(id);
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof Container && id.equals(((Container) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return isDevice() ? "Container{device}" : "Container{" + id + '}';
    }
}
