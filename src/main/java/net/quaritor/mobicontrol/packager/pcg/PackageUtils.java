/*
 * Static helpers that turn backslash paths into platform separator paths and mark manual
 * installations with negative ids from a shared counter.
 */
package net.quaritor.mobicontrol.packager.pcg;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import net.quaritor.mobicontrol.packager.PackageDescriptor;

public final class PackageUtils {
    /**
     * Starts at -1, so the first generated id is -2 and each later one is one lower, which keeps
     * isManualInstallation true for them.
     */
    private static AtomicLong atomicLong = new AtomicLong(-1);

    private PackageUtils() {
    }

    /**
     * Makes unix path from given one
     *
     * @param path
     * @return
     */
    static String makeUnixPath(final String path) {
        return path.replaceAll("\\\\", File.separator);
    }

    public static boolean isManualInstallation(PackageDescriptor descriptor) {
        return descriptor.getId() < 0;
    }

    public static Long generateManualInstallationId() {
        return PackageUtils.atomicLong.decrementAndGet();
    }
}
