/*
 * Wraps each installed package reported by the PackageManager in a PackageInfoWrapper, building a
 * new list on every call in the order the platform returns them.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed packages through Android's PackageManager, in its order.
 */
public class PackageInfoHelper {
    private final PackageManager packageManager;

    @Inject
    public PackageInfoHelper(final Context context) {
        packageManager = context.getPackageManager();
    }

    public List<PackageInfoWrapper> getInstalledPackages() {
        final List<PackageInfoWrapper> packages = new ArrayList<>();
        // Flags 0 asks for basic package info only, and the wrappers read just the package name.
        for (final PackageInfo info : packageManager.getInstalledPackages(0)) {
            packages.add(new PackageInfoWrapper(info));
        }
        return packages;
    }
}
