package net.quaritor.mobicontrol.appcontrol;

import java.util.Collection;

/**
 * Lets applications be launched or not.
 */
public interface ApplicationControlManager {
    boolean isApplicationLaunchEnabled(String packageName);

    void enableApplicationLaunch(String packageName) throws ApplicationControlManagerException;

    void disableApplicationLaunch(String packageName) throws ApplicationControlManagerException;

    /**
     * @return the packages that could not be enabled
     */
    Collection<String> enableMultiApplications(Collection<String> packageNames);

    /**
     * @return the packages that could not be disabled
     */
    Collection<String> disableMultiApplications(Collection<String> packageNames);
}
