/*
 * Immutable holder of one package's name, version name and version code; the constructor stores
 * all three as given, with no null checks, and the getters hand them back unchanged.
 */
package net.quaritor.mobicontrol.appcontrol;

/**
 * An installed package's name and version.
 */
public final class AppPackageInfo {
    private final String packageName;
    private final String versionName;
    private final long versionCode;

    public AppPackageInfo(final String packageName, final String versionName, final long versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getVersionCode() {
        return versionCode;
    }
}
