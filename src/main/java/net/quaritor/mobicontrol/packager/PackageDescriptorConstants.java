package net.quaritor.mobicontrol.packager;

/**
 * This class contains some global constants used for package infrastructure.
 */
public final class PackageDescriptorConstants {

    // PCG package field name
    public static final String KEY_CMD = "Cmd";

    /**
     * Field name for the container id, which identifies a package together with its name.
     */
    public static final String KEY_CONTAINER = "ContainerId";

    private PackageDescriptorConstants() {
    }
}
