/*
 * Immutable cache, code and data sizes of an app. They are written to a data buffer as three
 * unsigned ints in the fixed order cache, code, data. Values are stored and written exactly as
 * given, with no range check.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Captures information about application cache, code and data sizes
 *
 */
public class ApplicationSizeInfo {

    private final long cacheSize;
    private final long codeSize;
    private final long dataSize;

    public ApplicationSizeInfo(long cacheSize, long codeSize, long dataSize) {
        this.cacheSize = cacheSize;
        this.codeSize = codeSize;
        this.dataSize = dataSize;
    }

    /**
     * The write order must match the reader: cache first, then code, then data.
     */
    public SotiDataBuffer serialize(SotiDataBuffer sotiDataBuffer) {
        sotiDataBuffer.writeUnsignedInt(cacheSize);
        sotiDataBuffer.writeUnsignedInt(codeSize);
        sotiDataBuffer.writeUnsignedInt(dataSize);
        return sotiDataBuffer;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getCodeSize() {
        return codeSize;
    }

    public long getDataSize() {
        return dataSize;
    }
}
