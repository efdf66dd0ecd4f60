package net.quaritor.mobicontrol.util;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Starts an installed package by exact name, reporting any failure as MobiControlException.
 */
public interface PackageLauncher {

    /**
     * Invokes the given package by its package name.
     * @param packageName The exact package name of the package.
     * @throws net.quaritor.mobicontrol.MobiControlException
     */
    void launchPackage(String packageName) throws MobiControlException;

}
