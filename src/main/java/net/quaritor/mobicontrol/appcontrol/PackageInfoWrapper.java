package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;

/**
 * One installed package as listed by {@link PackageInfoHelper}.
 */
public class PackageInfoWrapper {
    private final PackageInfo packageInfo;

    public PackageInfoWrapper(final PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public String getName() {
        return packageInfo.packageName;
    }
}
