package net.quaritor.mobicontrol.timesync;

/**
 * An SNTP reply (RFC 4330) with the time the client sent its request and the time the reply arrived.
 */
public class NtpMessage {
    static final int PACKET_SIZE = 48;
    private static final int MODE_SERVER = 4;
    private static final int MODE_BROADCAST = 5;
    private static final int MAX_STRATUM = 15;
    private static final int ORIGINATE_OFFSET = 24;
    private static final int RECEIVE_OFFSET = 32;
    private static final int TRANSMIT_OFFSET = 40;
    /**
     * Seconds from 1900-01-01 (NTP era 0) to 1970-01-01.
     */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final int mode;
    private final int stratum;
    private final byte[] originateTimestamp;
    private final byte[] sentTimestamp;
    private final double receiveTime;
    private final double transmitTime;
    private final double requestTime;
    private final double destinationTime;

    NtpMessage(final byte[] reply, final byte[] sentTimestamp, final long requestTimeMs, final long destinationTimeMs) {
        mode = reply[0] & 0x7;
        stratum = reply[1] & 0xff;
        originateTimestamp = new byte[8];
        System.arraycopy(reply, ORIGINATE_OFFSET, originateTimestamp, 0, 8);
        this.sentTimestamp = sentTimestamp.clone();
        receiveTime = readTimestamp(reply, RECEIVE_OFFSET);
        transmitTime = readTimestamp(reply, TRANSMIT_OFFSET);
        requestTime = requestTimeMs / 1000.0;
        destinationTime = destinationTimeMs / 1000.0;
    }

    /**
     * A reply from a synchronised server that answers the request this client sent.
     */
    public boolean isValid() {
        return (mode == MODE_SERVER || mode == MODE_BROADCAST)
                && stratum >= 1 && stratum <= MAX_STRATUM
                && transmitTime > 0
                && java.util.Arrays.equals(originateTimestamp, sentTimestamp);
    }

    /**
     * How far the local clock is behind the server, in seconds: ((T2 - T1) + (T3 - T4)) / 2.
     */
    public double getLocalTimeShift() {
        return ((receiveTime - requestTime) + (transmitTime - destinationTime)) / 2;
    }

    /**
     * Writes an NTP timestamp for the given epoch milliseconds.
     */
    static void writeTimestamp(final byte[] buffer, final int offset, final long timeMs) {
        final long seconds = timeMs / 1000 + SECONDS_1900_TO_1970;
        final long fraction = (timeMs % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }

    /**
     * Reads an NTP timestamp as epoch seconds; 0 when the field is empty.
     */
    private static double readTimestamp(final byte[] buffer, final int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (buffer[offset + i] & 0xff);
            fraction = (fraction << 8) | (buffer[offset + 4 + i] & 0xff);
        }
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        return seconds - SECONDS_1900_TO_1970 + fraction / (double) 0x100000000L;
    }
}
