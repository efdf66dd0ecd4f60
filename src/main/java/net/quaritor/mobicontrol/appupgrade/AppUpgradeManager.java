package net.quaritor.mobicontrol.appupgrade;

/**
 * The script command passes an empty packages string when the script gave none.
 */
public interface AppUpgradeManager {

    /**
     * Disable app upgrade.
     *
     * @param packages - packages argument of the script command
     * @return - true on success
     */
    boolean disable(String packages);

    /**
     * Enable app upgrade.
     *
     * @param packages - packages argument of the script command
     * @return - true on success
     */
    boolean enable(String packages);
}
