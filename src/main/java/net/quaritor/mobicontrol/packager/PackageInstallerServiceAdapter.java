/*
 * Declares the install operations on packages: scheduled and manual installs by descriptor,
 * install and uninstall by id, and cleanup after a package file.
 */
package net.quaritor.mobicontrol.packager;

public interface PackageInstallerServiceAdapter {
    void installAllScheduledPackages();

    void installScheduledPackage(PackageDescriptor pkg);

    void manualInstall(PackageDescriptor pkg);

    void install(Long pkgId);

    void uninstall(Long pkgId);

    void cleanupAfter(String packageFile);
}
