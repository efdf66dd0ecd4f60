/*
 * Starts the agent's service under Robolectric against a local StandInServer. It checks how the
 * connection behaves through the server's log of received lines and through the agent's own
 * injected objects: device information sent on connect, configuration stored, scripts run, links
 * dropped and rebuilt, bound apps served, and connections refused or held back. Each test builds
 * the server with its command list, takes the injector and message bus from the application,
 * prepares settings and bus listeners, and only then creates MobiControlService. Results that
 * arrive asynchronously are awaited with latches, with server.await and a timeout, or with
 * AgentTestSupport.waitFor.
 */
package net.quaritor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import android.Manifest;
import android.content.Intent;
import android.os.storage.StorageManager;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.mux.CommMuxService;
import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.datacollection.LocationStorage;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The agent, started as on a device, against the stand-in management server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class ServerConnectionTest {
    /**
     * The bus destination for the device-ready configuration event, spelled out in full. Two tests
     * wait on it so that the server's configuration is handled before they read settings or change
     * the pulse timeout.
     */
    private static final String CONFIG_DEVICE_READY = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY";

    /**
     * Both fields are set in startUnconfiguredAgentAnd, and every test calls one of the start
     * helpers before it uses them.
     */
    private Injector injector;
    private MessageBus bus;

    /**
     * startUnconfiguredAgentAnd sets injector, which this method then reads. pointAgentHere runs
     * after configureAgent, so whatever it writes is written after that base configuration.
     */
    private StandInServer startAgentAgainst(final String... commands) throws Exception {
        final StandInServer server = startUnconfiguredAgentAnd(commands);
        server.pointAgentHere(injector.getInstance(SettingsStorage.class));
        return server;
    }

    /**
     * Unlike startAgentAgainst, this does not call pointAgentHere, so the agent has to find the
     * server some other way. The server is still created first, so its port is known for
     * mcsetup.ini.
     */
    private StandInServer startUnconfiguredAgentAnd(final String... commands) throws Exception {
        final StandInServer server = new StandInServer(commands);
        injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        bus = injector.getInstance(MessageBus.class);
        StandInServer.configureAgent(injector.getInstance(SettingsStorage.class));
        return server;
    }

    @Test
    public void connectSendsDeviceInfoAndCommandsReachTheService() throws Exception {
        final StandInServer server = startAgentAgainst();
        final CountDownLatch snapshotSent = new CountDownLatch(1);
        // Registered before the service is created, so a SNAPSHOT_SENT from the first connection
        // cannot be missed.
        bus.registerListener("net.quaritor.mobicontrol.SNAPSHOT_SENT", message -> snapshotSent.countDown());
        Robolectric.buildService(MobiControlService.class).create();
        assertNotNull("device info sent", server.await("recv 22", 20000));
        assertTrue("SNAPSHOT_SENT after the send", snapshotSent.await(10, TimeUnit.SECONDS));
        // the connection's events reach the agent's event journal
        final EventJournal journal = injector.getInstance(EventJournal.class);
        AgentTestSupport.waitFor(() -> journal.size() > 0);

        // Connecting already produced one device-info line. The explicit command must add exactly
        // one more, so the wait for at least two is followed by a check for exactly two.
        bus.sendMessage(ServiceCommand.SEND_DEVICEINFO.asMessage());
        AgentTestSupport.waitFor(() -> server.count("recv 22") >= 2);
        assertEquals(2, server.count("recv 22"));

        // the script commands hand theirs to the service on the bus
        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);
        final CommunicationManager manager = injector.getInstance(CommunicationManager.class);
        // execute returns OK before the link is down. The test therefore waits both for the
        // manager to report disconnected and for the server to log it.
        assertEquals(ScriptResult.OK, executor.execute("disconnect"));
        AgentTestSupport.waitFor(manager::isDisconnected);
        assertNotNull("link closed", server.await("disconnected", 10000));
        // The first connection came from the service start, so after reconnecting the server must
        // have logged exactly two.
        assertEquals(ScriptResult.OK, executor.execute("connect"));
        AgentTestSupport.waitFor(() -> server.count("connected") >= 2);
        assertEquals(2, server.count("connected"));

        // The wipe message shows UNENROLL_AGENT was handled. The link is then expected to close,
        // checked through the manager rather than the server.
        final CountDownLatch wiped = new CountDownLatch(1);
        bus.registerListener("net.quaritor.mobicontrol.agentWipe", message -> wiped.countDown());
        bus.sendMessage(ServiceCommand.UNENROLL_AGENT.asMessage());
        assertTrue("unenrolled", wiped.await(10, TimeUnit.SECONDS));
        AgentTestSupport.waitFor(manager::isDisconnected);
    }

    @Test
    public void withoutConnectionSettingsTheServiceReadsMcSetupAndConnects() throws Exception {
        final StandInServer server = startUnconfiguredAgentAnd();
        // The permission is granted in the shadow application before the service starts, so the
        // agent may read the file on shared storage.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the device's shared storage, as Android lists it
        final File sdcard = android.os.Environment.getExternalStorageDirectory();
        // The volume is registered as primary, emulated and mounted at the same directory the file
        // is written to.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("emulated", sdcard, "Shared", android.os.Process.myUserHandle(), "mounted")
                        .setIsPrimary(true).setIsEmulated(true).build());
        // The file is written before the service starts. DeploySvr1 carries the server's port, and
        // DeviceClass a value the last assertion reads back from settings to show the file was
        // imported.
        Files.write(new File(sdcard, "mcsetup.ini").toPath(),
                ("[Connection]\r\nDeploySvr1=127.0.0.1:" + server.port + "\r\n[Device]\r\nDeviceClass=FromFile\r\n")
                        .getBytes(StandardCharsets.UTF_8));
        Robolectric.buildService(MobiControlService.class).create();

        assertNotNull("connected with the file's settings", server.await("recv 22", 20000));
        assertEquals("FromFile", injector.getInstance(SettingsStorage.class)
                .getValue(StorageKey.forSectionAndKey("Device", "DeviceClass")).getString().get());
    }

    @Test
    public void deviceConfigurationIsStoredEchoedAndAnnounced() throws Exception {
        // Sends two configuration values whose resting places are checked after the ready event:
        // CatalogURL in the app catalog setting and LocateTimeout in LocationStorage.
        final StandInServer server = startAgentAgainst("--config", "CatalogURL=http://catalog.test/apps.json",
                "--config", "LocateTimeout=45000");
        final CountDownLatch ready = new CountDownLatch(1);
        bus.registerListener(CONFIG_DEVICE_READY, message -> ready.countDown());
        Robolectric.buildService(MobiControlService.class).create();

        assertTrue("device configuration handled", ready.await(20, TimeUnit.SECONDS));
        assertNotNull("configuration echoed", server.await("recv 23", 5000));
        // Pulse=100000 from the server, stored with the agent's network allowance of 1.2
        assertEquals(Integer.valueOf(120000), injector.getInstance(SettingsStorage.class)
                .getValue(StorageKey.forSectionAndKey("_private", "Pulse")).getInteger().get());
        assertEquals("http://catalog.test/apps.json", injector.getInstance(SettingsStorage.class)
                .getValue(AppCatalogStorage.FULL_APP_CATALOG_URL).getString().get());
        final LocationStorage location = injector.getInstance(LocationStorage.class);
        // waitFor is used instead of a single assert, so the location timeout may be applied after
        // the ready event.
        AgentTestSupport.waitFor(() -> location.getLocationTimeout() == 45000);
    }

    @Test
    public void deviceInfoRequestIsAnsweredWithTheSnapshot() throws Exception {
        final StandInServer server = startAgentAgainst("--send", "devinfo");
        // The expected flags value is the bitwise OR of the response, compressed and
        // standard-encryption constants, written as one decimal number.
        Robolectric.buildService(MobiControlService.class).create();

        // a response; the snapshot goes compressed and encrypted
        assertNotNull("device info response", server.await("recv 22 flags="
                + (CommMsgBase.MT_RESPONSE | CommMsgBase.MF_COMPRESSED | CommMsgBase.MF_ENC_STD), 20000));
    }

    @Test
    public void scriptFromTheServerRunsAndIsAnswered() throws Exception {
        // The script writes 1 to key FromServer in section Test, and the last assertion reads that
        // back from settings after the reply.
        final StandInServer server = startAgentAgainst("--send", "script writeprivateprofstring Test FromServer 1");
        Robolectric.buildService(MobiControlService.class).create();

        assertNotNull("script reply", server.await("recv 1 ", 20000));
        assertEquals("1", injector.getInstance(SettingsStorage.class)
                .getValue(StorageKey.forSectionAndKey("Test", "FromServer")).getString().get());
    }

    @Test
    public void droppedLinkReconnectsAfterTheRetryDelay() throws Exception {
        // dropped once the device information is in, so that no send is cut off halfway
        final StandInServer server = startAgentAgainst("--send", "await 22", "--send", "drop");
        // A one-second retry delay is set before the service starts, so the reconnect after the
        // drop comes within the waits below.
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("Comm", "RetryDelay"),
                StorageValue.fromInt(1000));
        Robolectric.buildService(MobiControlService.class).create();

        assertNotNull("dropped", server.await("disconnected: dropped", 20000));
        // Two connections in all, the first one and the reconnect. The next await then checks that
        // device information is still received.
        AgentTestSupport.waitFor(() -> server.count("connected") >= 2);
        assertEquals(2, server.count("connected"));
        assertNotNull(server.await("recv 22", 10000));
    }

    @Test
    public void frameAtTheMessageSizeLimitDropsTheLink() throws Exception {
        // The announced size is exactly COMM_MAX_MSG_SIZE, so the agent must count that value
        // itself as too large for the link to drop.
        final StandInServer server = startAgentAgainst("--send", "await 22", "--send", "size " + CommMsgBase.COMM_MAX_MSG_SIZE);
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("Comm", "RetryDelay"),
                StorageValue.fromInt(1000));
        Robolectric.buildService(MobiControlService.class).create();

        // the agent refuses the size instead of waiting for that many bytes, and connects again
        AgentTestSupport.waitFor(() -> server.count("connected") >= 2);
        assertEquals(2, server.count("connected"));
    }

    @Test
    public void boundAppReceivesTheTypesItSubscribedTo() throws Exception {
        // The server pulses every 500 ms, so a pulse can reach the bound app soon after it
        // subscribes.
        final StandInServer server = startAgentAgainst("--pulse-ms", "500");
        Robolectric.buildService(MobiControlService.class).create();
        assertNotNull(server.await("recv 22", 20000));
        // The mux service is built and bound in the test process, and asInterface wraps the binder
        // that onBind returns.
        final ICommMuxService mux = ICommMuxService.Stub.asInterface(
                Robolectric.buildService(CommMuxService.class).create().get().onBind(new Intent()));
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

        // Subscribes to the pulse type only, so the first buffer received is expected to be a
        // pulse.
        final String uuid = mux.connectCommService(new byte[]{CommMsgBase.COMM_MSGTYPE_PULSE}, new ICommMuxCallback.Stub() {
            @Override public void onConnecting() { }
            @Override public void onConnected() { }
            @Override public void onDisconnected() { }
            @Override public void onBufferRead(final byte[] buffer, final int offset, final int length) {
                // Keeps only the bytes from offset to offset plus length, the part of the buffer
                // the callback names.
                received.add(java.util.Arrays.copyOfRange(buffer, offset, offset + length));
            }
        });

        assertNotNull(uuid);
        final byte[] pulse = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("pulse passed to the bound app", pulse);
        // The test reads the message type from byte 5 of the raw frame.
        assertEquals(CommMsgBase.COMM_MSGTYPE_PULSE, pulse[5]);
        // the app's own buffer goes out over the agent's link: the server's pulse request, which only the app sends
        assertEquals(0, mux.sendBuffer(pulse, 0, pulse.length));
        assertNotNull("sent by the bound app", server.await("recv 3 flags=0 ", 10000));
        // Both sendBuffer and disconnectCommService are expected to return 0 here.
        assertEquals(0, mux.disconnectCommService(uuid));
    }

    @Test
    public void blacklistedNetworkIsRefused() throws Exception {
        final StandInServer server = startAgentAgainst();
        // A blacklist entry of * is stored before the service starts. The test expects the first
        // attempt to be refused.
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("SSID_BlackList", "1"),
                StorageValue.fromString("*"));
        final CountDownLatch refused = new CountDownLatch(1);
        bus.registerListener("net.quaritor.mobicontrol.SERVICE_BLACKLISTED_NETWORK_CONNECTION", message -> refused.countDown());

        Robolectric.buildService(MobiControlService.class).create();

        assertTrue("refused", refused.await(20, TimeUnit.SECONDS));
        // Sleeps a second after the refusal so that a late connection would show up before the
        // count of zero is checked.
        Thread.sleep(1000);
        assertEquals(0, server.count("connected"));
    }

    @Test
    public void scheduleThatForbidsTheHourKeepsTheLinkClosed() throws Exception {
        final StandInServer server = startAgentAgainst();
        final SettingsStorage storage = injector.getInstance(SettingsStorage.class);
        // schedule mode, with one daily window two hours from now
        final int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        // ConnMode 1 puts the agent in schedule mode. Setting 0 later lifts the restriction on the
        // same running agent.
        storage.setValue(StorageKey.forSectionAndKey("Comm", "ConnMode"), StorageValue.fromInt(1));
        // The window always starts two hours after the current hour, and % 24 wraps it past
        // midnight. At hour 22 it reads DAILY,0:00-1:00, and at hour 23 DAILY,1:00-2:00.
        storage.setValue(StorageKey.forSectionAndKey("Schedules", "Schd").at(1),
                StorageValue.fromString("DAILY," + (hour + 2) % 24 + ":00-" + (hour + 3) % 24 + ":00"));

        Robolectric.buildService(MobiControlService.class).create();

        // Five seconds with no connection logged is taken as the schedule keeping the link closed.
        Thread.sleep(5000);
        assertEquals(0, server.count("connected"));
        // the same agent connects once the mode no longer restricts the hours
        storage.setValue(StorageKey.forSectionAndKey("Comm", "ConnMode"), StorageValue.fromInt(0));
        // Sent after ConnMode is changed to 0, so the agent checks settings again with the mode
        // already lifted.
        bus.sendMessage(ServiceCommand.CHECK_SETTINGS_AND_CONNECT.asMessage());
        assertNotNull("connected in persistent mode", server.await("recv 22", 20000));
    }

    @Test
    public void pulsesKeepTheLinkWhichDropsWithoutThem() throws Exception {
        // The server pulses every 300 ms. Both pulse timeouts below are chosen against this
        // interval.
        final StandInServer server = startAgentAgainst("--pulse-ms", "300");
        final CountDownLatch ready = new CountDownLatch(1);
        bus.registerListener(CONFIG_DEVICE_READY, message -> ready.countDown());
        Robolectric.buildService(MobiControlService.class).create();
        assertTrue(ready.await(20, TimeUnit.SECONDS));

        // the pulse timeout, read again for each message; the server's configuration can't set one under 60 s
        final SettingsStorage storage = injector.getInstance(SettingsStorage.class);
        // 1500 ms is five server pulse intervals of 300 ms, so pulses keep arriving within the
        // timeout.
        storage.setValue(StorageKey.forSectionAndKey("_private", "Pulse"), StorageValue.fromInt(1500));
        Thread.sleep(4000);
        assertEquals(0, server.count("disconnected"));
        // In 4 s at 300 ms about thirteen pulses can be echoed, and more than five are required.
        assertTrue("pulses echoed", server.count("recv 3 flags=1 ") > 5);
        // a timeout shorter than the server's pulse interval
        storage.setValue(StorageKey.forSectionAndKey("_private", "Pulse"), StorageValue.fromInt(100));
        // A 100 ms timeout is below the 300 ms interval, so the link drops. A single connection in
        // all shows it was not rebuilt before the check.
        assertNotNull("link dropped", server.await("disconnected", 10000));
        assertEquals(1, server.count("connected"));
    }

    @Test
    public void eventsRaisedWhileDisconnectedGoOutAfterConnecting() throws Exception {
        final StandInServer server = startAgentAgainst();
        // The event is raised before the service exists, so it can reach the server only after the
        // agent connects.
        bus.sendMessage(injector.getInstance(DsMessageMaker.class).make("raised offline", McEvent.CUSTOM_MESSAGE));
        Robolectric.buildService(MobiControlService.class).create();

        final String line = server.await("recv 32", 20000);
        assertNotNull("stored event sent after connecting", line);
        assertTrue(line, line.contains("test-device"));
        assertTrue(line, line.contains("raised offline"));
    }
}
