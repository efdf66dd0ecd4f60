/*
 * Immutable holder of storage, RAM and SD card sizes, built once through its package-private
 * constructor and then only read through getters.
 */
package net.quaritor.mobicontrol.hardware;

/**
 * Simple memory info bean.
 */
@SuppressWarnings("WeakerAccess")
public class MemoryInfo {

    private final long systemStorageTotal;
    private final long systemStorageFree;

    private final long internalStorageTotal;
    private final long internalStorageFree;

    private final long externalStorageTotal;
    private final long externalStorageFree;

    private final long totalMemory;
    private final long freeMemory;

    private final long availableSD;
    private final long totalSD;

    /**
     * Arguments are stored by position, not by parameter name: the first pair fills the system
     * storage fields and the second pair the internal storage fields. The fifth and sixth
     * arguments become external storage, and the seventh and eighth become total and free RAM.
     * availableSD and totalSD keep their names. Callers must pass values in exactly this order.
     */
    MemoryInfo(long totalInternalMemory, long freeInternalMemory, long totalSystemMemory, long freeSystemMemory,
               long memoryTotal, long memoryFree, long memoryAvailable, long memoryFreeSpace,
               long availableSD, long totalSD) {
        this.systemStorageTotal = totalInternalMemory;
        this.systemStorageFree = freeInternalMemory;

        this.internalStorageTotal = totalSystemMemory;
        this.internalStorageFree = freeSystemMemory;

        this.externalStorageTotal = memoryTotal;
        this.externalStorageFree = memoryFree;
        this.totalMemory = memoryAvailable;
        this.freeMemory = memoryFreeSpace;

        this.availableSD = availableSD;
        this.totalSD = totalSD;
    }

    @SuppressWarnings("UnusedDeclaration")
    public long getInternalStorageTotal() {
        return internalStorageTotal;
    }

    @SuppressWarnings("UnusedDeclaration")
    public long getInternalStorageFree() {
        return internalStorageFree;
    }

    public long getSystemStorageTotal() {
        return systemStorageTotal;
    }

    public long getSystemStorageFree() {
        return systemStorageFree;
    }

    public long getRamTotal() {
        return totalMemory;
    }

    public long getRamFree() {
        return freeMemory;
    }

    public long getSDStorageTotal() {
        return totalSD;
    }

    /**
     * Free SD space is read from the availableSD argument, the ninth constructor parameter.
     */
    public long getSDStorageFree() {
        return availableSD;
    }

    public long getExternalStorageTotal() {
        return externalStorageTotal;
    }

    public long getExternalStorageFree() {
        return externalStorageFree;
    }
}
