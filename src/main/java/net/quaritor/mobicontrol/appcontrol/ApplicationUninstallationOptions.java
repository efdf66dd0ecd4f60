/*
 * Packs uninstall flags into bits of an int: each add method ORs its bit into the given value, and
 * each has method tests that bit.
 */
package net.quaritor.mobicontrol.appcontrol;

/**
 * Flags of an uninstallation, combined in an int.
 */
public final class ApplicationUninstallationOptions {
    private static final int DELETE_KEEP_DATA = 1;
    /**
     * The second bit (2), apart from keep-data (1), so both can be set: 0 with both added gives 3.
     */
    private static final int FORCE_UNINSTALL = 1 << 1;

    private ApplicationUninstallationOptions() {
    }

    public static int addDeleteKeepData(final int options) {
        return options | DELETE_KEEP_DATA;
    }

    public static boolean hasDeleteKeepData(final int options) {
        return (options & DELETE_KEEP_DATA) != 0;
    }

    public static int addForceUninstallOption(final int options) {
        return options | FORCE_UNINSTALL;
    }

    public static boolean hasForceUninstallOption(final int options) {
        return (options & FORCE_UNINSTALL) != 0;
    }
}
