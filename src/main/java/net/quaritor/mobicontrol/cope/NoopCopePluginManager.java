/*
 * CopePluginManager whose install and remove calls both ignore the package id and return without
 * doing anything.
 */
package net.quaritor.mobicontrol.cope;

public class NoopCopePluginManager implements CopePluginManager {
    @Override
    public void installForDeviceUser(String packageId) {
        // Do nothing
    }

    @Override
    public void removeForDeviceUser(String packageId) {
        // Do nothing
    }
}
