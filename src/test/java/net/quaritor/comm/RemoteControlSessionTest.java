/*
 * Starts the agent's service against a StandInServer whose commands open, use, drop or close a
 * remote-control session. The tests then check the replies the server logs and the session start
 * and end messages on the agent's bus. startAgentAgainst stores the bus in a field that latchOn
 * needs, so it has to run first. Each test registers its latches before creating
 * MobiControlService, so an announcement made during start is not missed.
 */
package net.quaritor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Remote-control sessions opened and closed by the stand-in management server, run from the agent's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class RemoteControlSessionTest {
    /**
     * Set by startAgentAgainst, so latchOn throws a NullPointerException if it is called before
     * that.
     */
    private MessageBus bus;

    private StandInServer startAgentAgainst(final String... commands) throws Exception {
        final StandInServer server = new StandInServer(commands);
        final Injector injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        bus = injector.getInstance(MessageBus.class);
        final SettingsStorage storage = injector.getInstance(SettingsStorage.class);
        server.pointAgentHere(storage);
        return server;
    }

    /**
     * Counts down on the first message sent to the destination. Later messages change nothing,
     * because countDown at zero does nothing.
     */
    private CountDownLatch latchOn(final String destination) {
        final CountDownLatch latch = new CountDownLatch(1);
        bus.registerListener(destination, message -> latch.countDown());
        return latch;
    }

    @Test
    public void openedSessionAnswersItsCommandsAndScreenRequests() throws Exception {
        // Because the session is opened with init, its reply is expected to list that command's
        // result. The screen and ping requests follow in the order sent.
        final StandInServer server = startAgentAgainst("--send", "rc open init", "--send", "rc screen",
                "--send", "rc ping");
        final CountDownLatch started = latchOn(Messages.Destinations.RC_SESSION_START);
        Robolectric.buildService(MobiControlService.class).create();

        assertTrue("session start announced", started.await(20, TimeUnit.SECONDS));
        // The trailing space ends the number, so a line for a longer number that begins with 100
        // does not match.
        final String reply = server.await("recv 100 ", 20000);
        assertNotNull("session request answered", reply);
        // the command carried by the request (PC_INIT = 1) answered with 0
        assertTrue(reply, reply.contains("stage=1 user=stand-in results=1:0"));
        final String screen = server.await("recv rc 60 error=0", 20000);
        assertNotNull("screen request answered", screen);
        // Group 1 is the payload size, groups 2 and 3 are width and height, and group 4 is counted
        // in bits, hence the division by 8. For example, 1080x1920 at 32 gives 16 + 1080·1920·32/8
        // = 8294416. Multiplying everything in long before the division keeps bit counts that are
        // not whole bytes from rounding per pixel.
        final Matcher frame = Pattern.compile("payload=(\\d+) display=0 (\\d+)x(\\d+) (\\d+)").matcher(screen);
        assertTrue(screen, frame.find());
        // four ints, then every pixel of the display
        assertEquals(16L + Long.parseLong(frame.group(2)) * Long.parseLong(frame.group(3))
                * Long.parseLong(frame.group(4)) / 8, Long.parseLong(frame.group(1)));
        // The ping reply is awaited last, after the screen reply, matching the order of the
        // commands.
        assertNotNull("ping answered", server.await("recv rc 4 error=0", 20000));
    }

    @Test
    public void closedSessionStopsTheEngineAndIsAnnounced() throws Exception {
        // No init argument here, so only the open and the close are exercised.
        final StandInServer server = startAgentAgainst("--send", "rc open", "--send", "rc close");
        final CountDownLatch ended = latchOn(Messages.Destinations.RC_SESSION_END);
        Robolectric.buildService(MobiControlService.class).create();

        // Two things must both happen: the bus announces the end, and the server logs the stop
        // reply.
        assertTrue("session end announced", ended.await(20, TimeUnit.SECONDS));
        assertNotNull("stop answered", server.await("recv rc 0 error=0", 20000));
    }

    @Test
    public void droppedLinkEndsTheSession() throws Exception {
        // the server drops the link once the session request is answered
        final StandInServer server = startAgentAgainst("--send", "rc open", "--send", "await 100", "--send", "drop");
        // Both latches are registered before start. The end latch is awaited only after the server
        // has logged its drop, so it shows the lost link ended the session.
        final CountDownLatch started = latchOn(Messages.Destinations.RC_SESSION_START);
        final CountDownLatch ended = latchOn(Messages.Destinations.RC_SESSION_END);
        Robolectric.buildService(MobiControlService.class).create();

        assertTrue(started.await(20, TimeUnit.SECONDS));
        assertNotNull(server.await("disconnected: dropped", 20000));
        assertTrue("session end announced", ended.await(20, TimeUnit.SECONDS));
    }
}
