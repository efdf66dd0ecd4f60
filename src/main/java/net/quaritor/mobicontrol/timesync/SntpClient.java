package net.quaritor.mobicontrol.timesync;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.quaritor.mobicontrol.schedule.TimeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks an SNTP server (RFC 4330) for the time. The host may carry a port ("host:port"); without one the
 * NTP port is used.
 */
public class SntpClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(SntpClient.class);
    private static final int NTP_PORT = 123;
    private static final int VERSION = 3;
    private static final int MODE_CLIENT = 3;
    private static final int TRANSMIT_OFFSET = 40;

    private final TimeService timeService;

    public SntpClient(final TimeService timeService) {
        this.timeService = timeService;
    }

    /**
     * Sends one request and waits up to timeoutMs for the reply; null when none arrives or the host is
     * unreachable.
     */
    public NtpMessage syncTime(final String host, final long timeoutMs) {
        String hostName = host;
        int port = NTP_PORT;
        final int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) {
            hostName = host.substring(0, colon);
            port = Integer.parseInt(host.substring(colon + 1));
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout((int) Math.min(timeoutMs, Integer.MAX_VALUE));
            final byte[] request = new byte[NtpMessage.PACKET_SIZE];
            request[0] = (byte) (VERSION << 3 | MODE_CLIENT);
            final long requestTime = timeService.getCurrentTime();
            NtpMessage.writeTimestamp(request, TRANSMIT_OFFSET, requestTime);
            final byte[] sentTimestamp = new byte[8];
            System.arraycopy(request, TRANSMIT_OFFSET, sentTimestamp, 0, 8);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(hostName), port));

            final byte[] reply = new byte[NtpMessage.PACKET_SIZE];
            socket.receive(new DatagramPacket(reply, reply.length));
            return new NtpMessage(reply, sentTimestamp, requestTime, timeService.getCurrentTime());
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("SNTP request to {} failed: {}", host, e.toString());
            return null;
        }
    }

    /**
     * The current time moved by the reply's shift, in epoch milliseconds.
     */
    public long getCorrectedTime(final NtpMessage message) {
        return timeService.getCurrentTime() + Math.round(message.getLocalTimeShift() * 1000);
    }
}
