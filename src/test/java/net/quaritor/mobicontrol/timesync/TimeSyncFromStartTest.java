/*
 * Robolectric tests of time sync started by the DEVICE_READY message. sendDeviceReady serializes a
 * KeyValueString of settings and posts it on the MessageBus. The agent then sets the device clock
 * either to the server time carried in SyncTimer or by the offset an SNTP server reports. For the
 * SNTP case, answerOnce runs a one-reply server on a loopback UDP port whose timestamps are an
 * hour ahead. deviceClockNear polls the clock the shadow reports until it lies within five seconds
 * of the expected time.
 */
package net.quaritor.mobicontrol.timesync;

import static org.junit.Assert.assertTrue;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * DEVICE_READY carries the server's time sync settings: the device clock takes the server's time, or the
 * offset that an SNTP server (here one on this machine) reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class TimeSyncFromStartTest {
    private static final String DEVICE_READY = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY";
    private static final long HOUR = 3_600_000L;
    /**
     * The number of seconds between the NTP epoch in 1900 and the Unix epoch in 1970.
     */
    private static final long SECONDS_1900_TO_1970 = 2_208_988_800L;

    private static void sendDeviceReady(final KeyValueString settings) {
        final MessageData data = new MessageData();
        // The whole settings string goes under the single key "settings".
        data.putString("settings", settings.serialize());
        ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector().getInstance(MessageBus.class)
                .sendMessageSilently(Message.forDestinationAndData(DEVICE_READY, data));
    }

    /**
     * Polls every 20 ms for up to 5 seconds. It returns true as soon as ShadowSystem's clock is
     * less than 5000 ms from the expected value, and false if the deadline, taken from
     * System.currentTimeMillis, passes first.
     */
    private static boolean deviceClockNear(final long expected) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            if (Math.abs(ShadowSystem.currentTimeMillis() - expected) < 5000) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void serverTimeSetsTheClock() throws Exception {
        // An hour ahead, so the check only passes if the clock was actually moved.
        final long serverTime = System.currentTimeMillis() + HOUR;
        final KeyValueString settings = new KeyValueString();
        settings.addInt("TimeSyncServerType", ServerType.SYNC_USING_DS.toInt());
        settings.addLong("SyncTimer", DateTimeUtils.convertJavaTimeToWindowsTime(serverTime));
        sendDeviceReady(settings);
        assertTrue(deviceClockNear(serverTime));
    }

    @Test
    public void serverTimeSetsTheClockAmongOtherSettings() throws Exception {
        final long serverTime = System.currentTimeMillis() + HOUR;
        final KeyValueString settings = new KeyValueString();
        // Another setting placed ahead of the time sync keys, which must still be read.
        settings.addString("Note", "YWJj=");
        settings.addInt("TimeSyncServerType", ServerType.SYNC_USING_DS.toInt());
        settings.addLong("SyncTimer", DateTimeUtils.convertJavaTimeToWindowsTime(serverTime));
        // serialize writes an empty key as the bare value
        settings.addKey("", "Flag");
        sendDeviceReady(settings);
        assertTrue(deviceClockNear(serverTime));
    }

    @Test
    public void sntpOffsetSetsTheClock() throws Exception {
        // Port 0 picks a free port on the loopback address; try-with-resources closes the socket
        // even if the assertion fails.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            final Thread responder = new Thread(() -> answerOnce(server));
            responder.start();
            final KeyValueString settings = new KeyValueString();
            settings.addInt("TimeSyncServerType", ServerType.SYNC_USING_SNTP_SERVERS.toInt());
            // The address and port are given as "host:port" so the agent queries this local
            // socket.
            settings.addString("DefaultSNTPServer", "127.0.0.1:" + server.getLocalPort());
            sendDeviceReady(settings);
            // The responder's timestamps are an hour ahead of this machine, so the offset should
            // move the clock by about an hour.
            assertTrue(deviceClockNear(System.currentTimeMillis() + HOUR));
            // Waits at most five seconds for the responder thread to end before the socket is
            // closed.
            responder.join(5000);
        }
    }

    /**
     * A stratum-1 server whose clock runs an hour ahead of this machine.
     */
    private static void answerOnce(final DatagramSocket server) {
        try {
            // An NTP packet is 48 bytes; the request is only read for its transmit timestamp.
            final byte[] request = new byte[48];
            final DatagramPacket packet = new DatagramPacket(request, request.length);
            server.receive(packet);
            final byte[] reply = new byte[48];
            // The first byte is 3 << 3 | 4 = 28: leap indicator 0, version 3, mode 4 (server).
            reply[0] = (byte) (3 << 3 | 4);
            reply[1] = 1;
            // The client's transmit timestamp (bytes 40 to 47) is echoed as the originate
            // timestamp (bytes 24 to 31), so the reply matches the request.
            System.arraycopy(request, 40, reply, 24, 8);
            final long now = System.currentTimeMillis() + HOUR;
            // The receive and transmit timestamps are both set to now plus an hour, so the
            // computed offset is close to one hour.
            writeTimestamp(reply, 32, now);
            writeTimestamp(reply, 40, now);
            server.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeTimestamp(final byte[] buffer, final int offset, final long timeMs) {
        // Example: timeMs 1500 gives seconds 1 + 2,208,988,800 = 2,208,988,801 and fraction 500 ×
        // 4,294,967,296 / 1000 = 2,147,483,648, half a second in 2^32 units.
        final long seconds = timeMs / 1000 + SECONDS_1900_TO_1970;
        final long fraction = (timeMs % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            // Big-endian: i = 0 shifts by 24 and writes the highest byte first, and the cast keeps
            // only the low 8 bits of each shift.
            buffer[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }
}
