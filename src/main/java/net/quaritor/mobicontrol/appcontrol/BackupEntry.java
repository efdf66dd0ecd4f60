package net.quaritor.mobicontrol.appcontrol;

/**
 * One application of a backup policy: its package and the path its data is backed up to.
 */
public final class BackupEntry {
    private final String packageId;
    private final String path;

    public BackupEntry(final String packageId, final String path) {
        this.packageId = packageId;
        this.path = path;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "BackupEntry{" + packageId + ", " + path + '}';
    }
}
