/*
 * Holds one application's name, package, version, size and state flags, and flattens them into a
 * single string through getInfo. getInfo collects fields in a fixed order through four protected
 * steps: generic fields, a flag bitmask, two placeholder fields, then any subclass extras. It
 * joins them with "@@". Subclasses can change or extend the output by overriding those steps, and
 * can replace the package name through the protected setter, which also affects equals and
 * hashCode.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the information of packages info for every application
 */
public class ApplicationInfo {
    private final String applicationName;
    /**
     * Not final, unlike the other fields, because setPackageName can replace it after
     * construction. equals and hashCode both use it, so changing it while the object is a key in a
     * hash set or map breaks lookups.
     */
    private String packageName;
    private final String version;
    private final long applicationSize;
    private final boolean isRunningFlag;
    private final boolean isLaunchEnabledFlag;
    private final boolean isUninstallationEnabled;
    private final boolean isSystemAppFlag;
    private final boolean isManaged;

    /**
     * The parameter order differs from the field order: the package name comes after the
     * uninstallation flag, and systemApplicationFlag is stored as isSystemAppFlag.
     */
    ApplicationInfo(final String applicationName, final String version, final long applicationSize, final boolean isRunningFlag, final boolean isLaunchEnabledFlag,
                    final boolean isUninstallationEnabled, final String packageName, final boolean systemApplicationFlag, final boolean isManagedApplication) {
        this.applicationName = applicationName;
        this.packageName = packageName;
        this.version = version;
        this.applicationSize = applicationSize;
        this.isRunningFlag = isRunningFlag;
        this.isLaunchEnabledFlag = isLaunchEnabledFlag;
        this.isUninstallationEnabled = isUninstallationEnabled;
        this.isSystemAppFlag = systemApplicationFlag;
        this.isManaged = isManagedApplication;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getPackageName() {
        return packageName;
    }

    protected void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public long getApplicationSize() {
        return applicationSize;
    }

    public boolean isManaged() {
        return isManaged;
    }

    public boolean isRunning() {
        return isRunningFlag;
    }

    public boolean isLaunchEnabled() {
        return isLaunchEnabledFlag;
    }

    public boolean isUninstallationEnabled() {
        return isUninstallationEnabled;
    }

    public boolean isSystemApp() {
        return isSystemAppFlag;
    }

    public String getInfo() {
        List<String> info = new ArrayList<>();

        getGenericInfo(info);
        getFlagsInfo(info);
        getManagedInfo(info);
        getExtraInfo(info);

        StringBuilder application = new StringBuilder();
        int i = 0;
        for (String item : info) {
            // The separator is written before every item except the first, so there is no leading
            // or trailing "@@", and an empty list would give an empty string.
            if (i++ > 0) {
                application.append("@@");
            }
            application.append(item);
        }
        return application.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [applicationName=" + getApplicationName()
                + ", packageName=" + getPackageName() + ", version=" + getVersion()
                + ", isManaged=" + isManaged()
                + ", isRunningFlag=" + isRunning()
                + "isLaunchEnabledFlag=" + isLaunchEnabled()
                + "isSystemAppFlag=" + isSystemApp();
    }

    @Override
    public boolean equals(final Object a) {
        if (this == a) {
            return true;
        } else if (a == null || getClass() != a.getClass()) {
            return false;
        }

        ApplicationInfo applicationInfo = (ApplicationInfo) a;
        // Compares all nine fields, using Objects.equals for the nullable strings. The getClass
        // check means a subclass instance never equals a base instance, even when all fields
        // match.
        return applicationSize == applicationInfo.applicationSize &&
                isRunningFlag == applicationInfo.isRunningFlag &&
                isLaunchEnabledFlag == applicationInfo.isLaunchEnabledFlag &&
                isUninstallationEnabled == applicationInfo.isUninstallationEnabled &&
                isSystemAppFlag == applicationInfo.isSystemAppFlag &&
                isManaged == applicationInfo.isManaged &&
                Objects.equals(applicationName, applicationInfo.applicationName) &&
                Objects.equals(version, applicationInfo.version) &&
                Objects.equals(packageName, applicationInfo.packageName);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the two consistent.
        return Objects.hash(applicationName, version, applicationSize, isRunningFlag, isLaunchEnabledFlag, isUninstallationEnabled, packageName, isSystemAppFlag, isManaged);
    }

    protected void getFlagsInfo(final List<String> info) {
        info.add(String.valueOf(getFlags()));
    }

    protected void getManagedInfo(final List<String> info) {
        // two fixed placeholder fields
        info.add("0");
        info.add("0");
    }

    protected int getFlags() {
        // Bit 0 is launch enabled, bit 1 uninstallation enabled, bit 2 running, bit 3 always set
        // and bit 4 managed, so the value ranges from 8 to 31. For example, managed and
        // uninstallable only gives 2 + 8 + 16 = 26. The system-app flag is not encoded.
        return  (isLaunchEnabled() ? 1 : 0)
              | (isUninstallationEnabled() ? 1 << 1 : 0)
              | (isRunning() ? 1 << 2 : 0)
              | (1 << 3) // always set
              | (isManaged() ? 1 << 4 : 0);
    }

    protected void getGenericInfo(final List<String> info) {
        info.add(getApplicationName());
        info.add(getPackageName());
        info.add(getVersion());
        info.add(String.valueOf(getApplicationSize()));
    }

    /**
     * Adds nothing by default, so the base output ends with the two placeholder fields.
     */
    protected void getExtraInfo(@SuppressWarnings("unused") final List<String> info) {
        // subclasses may append extra application information
    }
}
