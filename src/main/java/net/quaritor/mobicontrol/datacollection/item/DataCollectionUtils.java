/*
 * Static helpers that write values into a SotiDataBuffer, mostly with a timestamp in front. The
 * time is converted from Java milliseconds to Windows time and always written as a little-endian
 * long. The int and long helpers also force little-endian for the value, while the byte and string
 * helpers force it only for the time. Each helper that changes the byte order restores the
 * caller's setting, and the float and double helpers write with the buffer's current order and no
 * timestamp.
 */
package net.quaritor.mobicontrol.datacollection.item;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.util.DateTimeUtils;

/**
 * Data collection utility class.
 */
@SuppressWarnings("PMD.TooManyMethods")
public final class DataCollectionUtils {

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private DataCollectionUtils() {
        // do nothing
    }

    public static void serializeTime(long time, SotiDataBuffer data) {
        // The caller's order is saved so the buffer is returned in the state it arrived in.
        final boolean bigEndian = data.isBigEndian();
        // time is always written in little-endian order.
        data.setBigEndian(false);
        data.writeLong(DateTimeUtils.convertJavaTimeToWindowsTime(time));
        data.setBigEndian(bigEndian);
    }

    public static void serializeTimeAndByte(int b, SotiDataBuffer data) {
        // One byte has no byte order, so only the time needs the little-endian switch.
        serializeTime(System.currentTimeMillis(), data);
        data.writeByte(b);
    }

    public static void serializeTimeAndInt(int value, SotiDataBuffer data) {
        // Setting the order here covers the value too. With a big-endian buffer: this sets false,
        // serializeTime saves false and restores false, writeInt writes little-endian, then the
        // original true is restored.
        final boolean bigEndian = data.isBigEndian();
        // time and value are written in little-endian order.
        data.setBigEndian(false);
        serializeTime(System.currentTimeMillis(), data);
        data.writeInt(value);
        data.setBigEndian(bigEndian);
    }

    public static void serializeFloat(float value, SotiDataBuffer data) {
        // There is no timestamp, and the buffer's current byte order is used as is.
        data.writeFloat(value);
    }

    public static void serializeDouble(double value, SotiDataBuffer data) {
        data.writeDouble(value);
    }

    public static void serializeTimeAndString(String value, SotiDataBuffer data) throws CollectorException {
        try {
            serializeTime(System.currentTimeMillis(), data);
            // Only the time is forced to little-endian. The string is written with whatever
            // settings the buffer already has.
            data.writeString(value);
        } catch (IOException e) {
            // The IOException from writeString is wrapped so callers deal with a single checked
            // CollectorException.
            throw new CollectorException(e);
        }
    }

    public static void serializeTimeAndLong(long value, SotiDataBuffer data) {
        // The same save-and-restore pattern as for ints, but the value is an 8-byte long, giving
        // 16 bytes in all.
        final boolean bigEndian = data.isBigEndian();
        // time and value are written in little-endian order.
        data.setBigEndian(false);
        serializeTime(System.currentTimeMillis(), data);
        data.writeLong(value);
        data.setBigEndian(bigEndian);
    }
}
