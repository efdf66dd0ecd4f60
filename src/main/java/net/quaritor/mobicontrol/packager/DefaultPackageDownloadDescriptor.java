package net.quaritor.mobicontrol.packager;

/**
 * A package of the server's list still to be downloaded: its name, the file it is downloaded to, and how many
 * of its blocks the server has sent (the start block) of how many.
 */
public class DefaultPackageDownloadDescriptor implements PackageDownloadDescriptor {
    private final String name;
    private final String fileName;
    private final int startBlock;
    private final int totalBlocks;
    private final String containerId;
    private int order;

    DefaultPackageDownloadDescriptor(final String name, final String fileName, final int startBlock,
                                     final int totalBlocks, final String containerId) {
        this.name = name;
        this.fileName = fileName;
        this.startBlock = startBlock;
        this.totalBlocks = totalBlocks;
        this.containerId = containerId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * The place in the download queue, given by whoever queues it.
     */
    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(final int order) {
        this.order = order;
    }

    /**
     * The bytes already downloaded, for blocks of the given size.
     */
    @Override
    public long getCurrentSize(final int blockSize) {
        return (long) startBlock * blockSize;
    }

    @Override
    public long getTotalSize(final int blockSize) {
        return (long) totalBlocks * blockSize;
    }

    @Override
    public String getContainerId() {
        return containerId;
    }

    /**
     * The same package: the same name in the same container, as the storage keys packages.
     */
    @Override
    public boolean isTheSamePackage(final PackageDescriptor packageDescription) {
        return name.equals(packageDescription.getName())
                && String.valueOf(containerId).equals(packageDescription.getContainer().getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PackageDownloadDescriptor{name=" + name + ", container=" + containerId + ", block " + startBlock
                + " of " + totalBlocks + '}';
    }
}
