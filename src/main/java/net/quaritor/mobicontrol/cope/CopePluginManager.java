package net.quaritor.mobicontrol.cope;

/**
 * Plugin manager to manage plugins across profile owner and inside agent
 */
public interface CopePluginManager {

    /**
     * Installs required plugin from outside to inside agent
     *
     * @param packageId
     */
    void installForDeviceUser(String packageId);

    /**
     * Removes packageId from the inside or outside agent
     *
     * @param packageId
     */
    void removeForDeviceUser(String packageId);
}
