package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

/**
 * The device's installed applications: what is installed, what runs and what is in front.
 */
public interface ApplicationManager {
    /**
     * Which installed applications to list.
     */
    enum Types {
        ALL,
        SYSTEM,
        NONSYSTEM
    }

    List<String> getInstalledApps(Types types) throws ManagerGenericException;

    ApplicationInfo getApplicationInfo(String packageName) throws ManagerGenericException;

    List<ApplicationInfo> getApplicationsInfo() throws ManagerGenericException;

    boolean isApplicationRunning(String packageName) throws ManagerGenericException;

    boolean wipeApplicationData(String packageName) throws ManagerGenericException;

    /**
     * @param activityDescriptors activities in the form "ComponentInfo{package/class}"
     */
    boolean anyForegroundActivities(List<String> activityDescriptors) throws ManagerGenericException;
}
