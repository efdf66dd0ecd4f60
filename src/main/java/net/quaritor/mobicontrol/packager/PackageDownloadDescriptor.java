/*
 * Describes a package that can be downloaded from the server. It carries a file name, an order,
 * per-index sizes and a container id.
 */
package net.quaritor.mobicontrol.packager;

/**
 * Describes a single package downloadable from the server.
 *
 */
public interface PackageDownloadDescriptor {
    String getName();

    String getFileName();

    int getOrder();

    void setOrder(int order);

    long getCurrentSize(int index);

    long getTotalSize(int index);

    String getContainerId();

    boolean isTheSamePackage(PackageDescriptor packageDescription);

    int describeContents();
}
