/*
 * Immutable CPU and RAM usage figures for an app. They are written to a data buffer as one byte
 * for CPU followed by an unsigned int for RAM. An input of -1 is replaced by the zero placeholder.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Captures information about cpu/ram utilization
 *
 */
public class ApplicationResourcesUsageInfo {

    // values sent in place of unavailable usage data
    public static final byte INVALID_CPU_USAGE_VALUE = 0;
    /**
     * Both placeholders are 0, so in the serialized data an unavailable value cannot be told apart
     * from a real zero.
     */
    public static final byte INVALID_RAM_USAGE_VALUE = 0;

    private final byte cpuUsage;
    private final long ramUsage;

    public ApplicationResourcesUsageInfo(byte cpu, long ram) {
        // -1 marks an unavailable value
        this.cpuUsage = (cpu == -1) ? INVALID_CPU_USAGE_VALUE : cpu;
        this.ramUsage = (ram == -1) ? INVALID_RAM_USAGE_VALUE : ram;
    }

    public SotiDataBuffer serialize(SotiDataBuffer sotiDataBuffer) {
        sotiDataBuffer.writeByte(cpuUsage);
        // The field order, CPU byte then RAM, is the wire order; the reader must use the same
        // sequence.
        sotiDataBuffer.writeUnsignedInt(ramUsage);
        return sotiDataBuffer;
    }

    public byte getCpuUsage() {
        return cpuUsage;
    }

    public long getRamUsage() {
        return ramUsage;
    }
}
