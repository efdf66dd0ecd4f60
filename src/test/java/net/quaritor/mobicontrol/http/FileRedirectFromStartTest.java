/*
 * Drives the file-redirect handler directly, without a server connection. Each test starts an
 * HttpServer on the loopback address and builds a redirect message whose host setting points at
 * it. It then looks up the handler for COMM_FILE_REDIRECT_MSG in the injected handler map and
 * calls it, while a message-bus listener collects the McEvent of every event-log notification.
 * Because the download runs after handle returns, each test polls that event list for up to 20
 * seconds before asserting on it and on the target file. The server is stopped in finally, also
 * when an assertion fails.
 */
package net.quaritor.mobicontrol.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.sun.net.httpserver.HttpServer;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommFileRedirectMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.McEvent;
import net.quaritor.comm.MessageHandler;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.ds.message.BaseDsMessage;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A file redirect from the server (message 140, through the connection's handler map) downloads the listed
 * file from a server on this machine; a failed attempt is reported and retried until the file arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class FileRedirectFromStartTest {
    private static final byte[] CONTENT = "redirected file".getBytes(StandardCharsets.UTF_8);

    @Test
    public void redirectDownloadsTheFileAfterARetry() throws Exception {
        // Counts requests over all attempts; the counter, not the kind of request, decides which
        // answer is sent.
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the message is built; a backlog of 0 takes the default.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/a.txt", exchange -> {
            // the first attempt's requests (file information, then the body) fail
            final boolean fail = requests.incrementAndGet() <= 2;
            // A length of -1 sends the 503 with no body; a success declares the exact byte count
            // of CONTENT.
            exchange.sendResponseHeaders(fail ? 503 : 200, fail ? -1 : CONTENT.length);
            if (!fail) {
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(CONTENT);
                }
            }
            exchange.close();
        });
        server.start();
        try {
            final File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
            final List<McEvent> events = redirectFrom(server, target);

            // The loop stops at the first success; the asserts then carry the event list as their
            // message, so a timeout shows which events did arrive.
            final long deadline = System.currentTimeMillis() + 20000;
            while (!events.contains(McEvent.FILE_REDIRECT_SUCCESS) && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertTrue(events.toString(), events.contains(McEvent.FILE_REDIRECT_SUCCESS));
            // The failure event is required too, proving the 503 answers were reported before the
            // retry succeeded.
            assertTrue(events.toString(), events.contains(McEvent.FILE_REDIRECT_FAILURE));
            assertEquals("redirected file", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void redirectReportsFailureWhenTheDeflateBodyCannotBeInflated() throws Exception {
        // 0xFF starts a block of the reserved type, so raw inflating fails at once
        final byte[] corrupt = new byte[64];
        Arrays.fill(corrupt, (byte) 0xFF);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/a.txt", exchange -> {
            // The header makes the client inflate the body, which is where the corrupt bytes make
            // it fail.
            exchange.getResponseHeaders().add("Content-Encoding", "deflate");
            exchange.sendResponseHeaders(200, corrupt.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(corrupt);
            }
            exchange.close();
        });
        server.start();
        try {
            final File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
            final List<McEvent> events = redirectFrom(server, target);

            // processing ends with either a success or the report that all retries are used
            final long deadline = System.currentTimeMillis() + 20000;
            while (!events.contains(McEvent.FILE_REDIRECT_SUCCESS) && !events.contains(McEvent.FILE_REDIRECT_FAILURE_FINISHED)
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertFalse(events.toString(), events.contains(McEvent.FILE_REDIRECT_SUCCESS));
            assertTrue(events.toString(), events.contains(McEvent.FILE_REDIRECT_FAILURE));
            // The failed inflation must not leave a target file behind.
            assertFalse(target.exists());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Hands the server's redirect of the file to the connection's handler; returns the events it reports.
     */
    @SuppressWarnings("unchecked")
    private static List<McEvent> redirectFrom(final HttpServer server, final File target) throws Exception {
        final Injector injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        // The listener is added before the handler runs, so early events are kept; the
        // copy-on-write list lets the test thread read while events are added from other threads.
        final List<McEvent> events = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> events.add(((BaseDsMessage) message.getExtraData().getObject("message")).getMcEventType()));
        // Registers 100 total, free and available blocks for the files directory, so StatFs
        // queries on it report room.
        ShadowStatFs.registerStats(target.getParentFile(), 100, 100, 100);
        // The TypeLiteral keeps the generic type, so Guice can find the handler map keyed by
        // message type.
        final Map<Integer, MessageHandler<?>> handlers =
                injector.getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));

        ((MessageHandler<CommFileRedirectMsg>) handlers.get(CommMsgBase.COMM_FILE_REDIRECT_MSG))
                .handle(redirect(server.getAddress().getPort(), target), injector.getInstance(CommClient.class));
        // Returns right after handle; callers poll the list for the outcome.
        return events;
    }

    /**
     * The message as the server sends it: settings, then the files (url, name, token, scripts, flags).
     */
    private static CommFileRedirectMsg redirect(final int port, final File target) throws Exception {
        final KeyValueString settings = new KeyValueString();
        // Host00 carries the test server's address and port; the file URL below holds only
        // HOST_PLACEHOLDER in its place.
        settings.addString("Host00", "127.0.0.1:" + port);
        // Two retry attempts leave room for another try after the first attempt's requests fail.
        settings.addInt("RetryAttempts", 2);
        final SotiDataBuffer buffer = new SotiDataBuffer();
        buffer.writeString(settings.serialize());
        // This is the count of files that follow; each file needs the full group of writes below,
        // in this order, since deserialize reads the fields back by position.
        buffer.writeInt(1);
        buffer.writeString("http://" + FileRedirectProcessor.HOST_PLACEHOLDER + "/files/a.txt");
        buffer.writeString(target.getAbsolutePath());
        buffer.writeString("token");
        buffer.writeString("");
        buffer.writeString("");
        buffer.writeBoolean(false);
        buffer.writeBoolean(false);
        buffer.writeBoolean(false);
        // Rewinds so that deserialize starts reading at the settings string.
        buffer.rewind();
        final CommFileRedirectMsg message = new CommFileRedirectMsg();
        message.deserialize(buffer);
        return message;
    }
}
