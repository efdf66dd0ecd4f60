package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

/**
 * Keeps the list of installed applications that goes into the snapshot.
 */
public interface ApplicationListCollector {
    List<String> getInstalledApplicationsInfo();

    void initializeApplicationList();

    void refreshAllInstalledApplications();
}
