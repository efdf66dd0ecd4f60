/*
 * Builds a download descriptor from a server command and its position.
 */
package net.quaritor.mobicontrol.packager;

public interface PackageDownloadDescriptorFactory {
    PackageDownloadDescriptor create(String command, int order, int packageCount, String containerId);
}
