/*
 * Holds a running app's package name, display name and resource usage. They are serialized in that
 * order: package string, name string, then the usage's CPU byte and RAM unsigned int. Only the app
 * name is guarded against null. The package name and usage object are written as given.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Captures information about an app (package, name, resources usage).
 *
 */
public class RunningApplicationInfo {

    private final String packageName;
    private final String appName;
    private final ApplicationResourcesUsageInfo resourcesUsageInfo;

    public RunningApplicationInfo(String packageName, String appName, ApplicationResourcesUsageInfo resourcesUsageInfo) {
        this.packageName = packageName;
        this.appName = appName;
        this.resourcesUsageInfo = resourcesUsageInfo;
    }

    /**
     * Maps null to an empty string so that a missing app name still writes a string field and
     * keeps the record layout intact.
     */
    private static String getSafeString(String str) {
        if (str == null) {
            return "";
        }
        else {
            return str;
        }
    }

    /**
     * The IOException comes from the signature only; no call shown here declares it.
     */
    public SotiDataBuffer serialize(SotiDataBuffer sotiDataBuffer) throws IOException {
        sotiDataBuffer.writeString(packageName);
        sotiDataBuffer.writeString(getSafeString(appName));
        // The usage object appends its fields to the same buffer. It must be non-null, since it is
        // dereferenced without a check.
        resourcesUsageInfo.serialize(sotiDataBuffer);

        return sotiDataBuffer;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public ApplicationResourcesUsageInfo getResourcesUsageInfo() {
        return resourcesUsageInfo;
    }
}
