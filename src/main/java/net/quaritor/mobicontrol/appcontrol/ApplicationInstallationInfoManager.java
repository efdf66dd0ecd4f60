package net.quaritor.mobicontrol.appcontrol;

import java.util.Collection;

/**
 * The list of applications that the agent installed (managed), kept until committed.
 */
public interface ApplicationInstallationInfoManager {
    Collection<String> getManagedInstalledList();

    void addToManagedInstalledList(String packageName);

    void commitManagedInstalledList() throws ManagerGenericException;
}
