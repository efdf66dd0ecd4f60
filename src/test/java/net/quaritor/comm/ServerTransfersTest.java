/*
 * Drives the agent's service against a StandInServer that sends data requests and
 * acknowledgements, a file, folder and content queries, a general request, a package list, and
 * report acknowledgements. Each test checks the server's logged lines and the agent's stores
 * afterwards. Each test lists the server's commands, prepares data on the agent side through the
 * injector, and then creates MobiControlService. Several results land after the answer is sent, so
 * the tests poll with a deadline instead of asserting at once.
 */
package net.quaritor.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.datacollection.CollectedDataStorage;
import net.quaritor.mobicontrol.datacollection.CollectedItem;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.DataCollectionEngine;
import net.quaritor.mobicontrol.datacollection.DataCollectionFromStartTest;
import net.quaritor.mobicontrol.datacollection.item.BatteryCollector;
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.packager.PackageAction;
import net.quaritor.mobicontrol.packager.PackageDescriptor;
import net.quaritor.mobicontrol.packager.PackageDescriptorStorage;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.FeatureReportStorage;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import com.google.common.base.Optional;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

/**
 * What the stand-in management server pulls from and pushes to the agent, through the agent's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class ServerTransfersTest {
    /**
     * Set by startAgentAgainst, which each test calls before it reads the injector.
     */
    private Injector injector;

    private StandInServer startAgentAgainst(final String... commands) throws Exception {
        final StandInServer server = new StandInServer(commands);
        injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        final SettingsStorage storage = injector.getInstance(SettingsStorage.class);
        server.pointAgentHere(storage);
        return server;
    }

    @Test
    public void binaryDataRequestReturnsTheCollectedValuesAndItsAcknowledgementDeletesThem() throws Exception {
        // the acknowledgement names the values the server received; one stored meanwhile stays
        final StandInServer server = startAgentAgainst("--send", "binary request", "--send", "await 33",
                "--send", "wait 1000", "--send", "binary ack " + BatteryCollector.ID);
        // The rule is written first, so the engine lists the battery item that the values stored
        // below belong to.
        DataCollectionFromStartTest.writeRule(injector, "DataCollection", BatteryCollector.ID);
        storeBatteryValue(60);
        storeBatteryValue(61);
        final DataCollectionEngine engine = injector.getInstance(DataCollectionEngine.class);
        final CollectedItem item = engine.getCollectedItemsForDataCollection().iterator().next();
        // Two values are in storage before the service starts, and both go out in the first send.
        assertEquals(2, engine.getCollectedDataForItem(item).size());

        Robolectric.buildService(MobiControlService.class).create();

        // The trailing space ends the flags number, so a line whose flags only begin with the same
        // digits does not match.
        final String values = server.await("recv 33 flags=" + CommMsgBase.MF_ENC_STD + " ", 20000);
        // size=18 fits both values: each is a writeLong timestamp and a writeByte level, 8 + 1 = 9
        // bytes, times two.
        assertNotNull("collected values sent", values);
        // Stored after the values line appears, so it cannot be among what the server received or
        // acknowledged.
        storeBatteryValue(62);
        assertTrue(values, values.endsWith("binary " + CommBinaryDataSubType.BT_DEVICE_STATS.getId() + " item="
                + BatteryCollector.ID + " type=" + CollectedItemType.COLLECTION_TYPE_BYTE.id() + " size=18"));
        assertNotNull("request answered", server.await("recv 33 flags=" + (CommMsgBase.MT_RESPONSE | CommMsgBase.MF_ENC_STD)
                + " body=binary " + CommBinaryDataSubType.BT_STATS_REQUEST.getId(), 5000));
        // Polls until one value is left or 10 s pass. The deletion follows the acknowledgement the
        // server sends after its 1 s wait.
        final long deadline = System.currentTimeMillis() + 10000;
        while (engine.getCollectedDataForItem(item).size() > 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals("acknowledged values deleted, the later one kept", 1, engine.getCollectedDataForItem(item).size());
    }

    /** A value of the battery item, as its collector stores it: a timestamp and the level. */
    private void storeBatteryValue(final int level) throws Exception {
        final SotiDataBuffer value = new SotiDataBuffer();
        // The timestamp is stored in Windows time, converted from the current Java millisecond
        // clock.
        value.writeLong(DateTimeUtils.convertJavaTimeToWindowsTime(System.currentTimeMillis()));
        value.writeByte(level);
        // Saved under the battery item with the byte collection type, the type the server's line
        // reports.
        injector.getInstance(CollectedDataStorage.class).save(
                new CollectedDataRecord(BatteryCollector.ID, 0, CollectedItemType.COLLECTION_TYPE_BYTE, value));
    }

    @Test
    public void fileSentInBlocksArrivesInTheAgentsFolder() throws Exception {
        // two full blocks and a part
        final byte[] content = new byte[2 * 8192 + 100];
        // A fixed seed gives the same content on every run, so a failure can be repeated.
        new Random(7).nextBytes(content);
        final File local = File.createTempFile("to-device", ".bin");
        Files.write(local.toPath(), content);
        final StandInServer server = startAgentAgainst("--send", "file " + local.getPath() + " %appdata%/received.bin");

        Robolectric.buildService(MobiControlService.class).create();

        // %appdata% is resolved through the agent's Environment, so the test looks in the folder
        // the agent writes to.
        final File received = new File(injector.getInstance(Environment.class).getRealPath("%appdata%/received.bin"));
        final long deadline = System.currentTimeMillis() + 20000;
        while (!received.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue("file received", received.exists());
        assertArrayEquals(content, Files.readAllBytes(received.toPath()));
        // 2·8192 + 100 = 16484 bytes make two full blocks and a 100-byte rest, so three answers
        // are expected.
        final String answer = "recv 25 flags=" + (CommMsgBase.MT_RESPONSE | CommMsgBase.MF_ENC_STD) + " body=status=0 ";
        // Shares the deadline of the file wait, so both waits together take at most 20 s.
        while (server.count(answer) < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals("each block answered", 3, server.count(answer));
    }

    @Test
    public void folderListingNamesTheFilesOfTheFolder() throws Exception {
        final StandInServer server = startAgentAgainst("--send", "dir %appdata%/listed");
        final File folder = new File(injector.getInstance(Environment.class).getRealPath("%appdata%/listed"));
        // mkdirs returns false if the folder already exists, so the assertion also requires a
        // fresh folder.
        assertTrue(folder.mkdirs());
        Files.write(new File(folder, "a.txt").toPath(), new byte[3]);
        Files.write(new File(folder, "b.txt").toPath(), new byte[5]);

        Robolectric.buildService(MobiControlService.class).create();

        final String answer = server.await("recv " + CommMsgBase.DIRECTORY_INFO_MSG + " ", 20000);
        assertNotNull("listing answered", answer);
        // Parses the number after flags= and tests only the response bit, so other bits such as
        // encryption do not affect the check.
        assertTrue(answer, (Integer.parseInt(answer.split("flags=")[1].split(" ")[0]) & CommMsgBase.MT_RESPONSE) != 0);
        assertTrue(answer, answer.contains(" body=dir " + CommDirectoryInfo.QUERY_DIRECTORY_LAST + " files="));
        final String files = answer.split("files=")[1].split(" ")[0];
        // Compared as sets, so the order in which the agent lists a.txt and b.txt does not matter.
        assertEquals(answer, new HashSet<>(Arrays.asList("a.txt", "b.txt")), new HashSet<>(Arrays.asList(files.split(","))));
    }

    @Test
    public void generalRequestOfTheBoundTypeIsAnswered() throws Exception {
        // The integer code of UNKNOWN is sent, and the answer must repeat it with size=0 in a
        // response with standard encryption.
        final StandInServer server = startAgentAgainst("--send", "genreq " + GeneralReqType.UNKNOWN.asInteger());

        Robolectric.buildService(MobiControlService.class).create();

        assertNotNull("request answered", server.await("recv " + CommMsgBase.DEVICE_GENERAL_REQ_MSG + " flags="
                + (CommMsgBase.MT_RESPONSE | CommMsgBase.MF_ENC_STD) + " body=genreq "
                + GeneralReqType.UNKNOWN.asInteger() + " size=0", 20000));
    }

    @Test
    public void contentInfoRequestIsStoredAndAnswered() throws Exception {
        final StandInServer server = startAgentAgainst("--send", "content a.pdf b.txt");

        Robolectric.buildService(MobiControlService.class).create();

        final String answer = server.await("recv " + CommMsgBase.CONTENT_INFO_MSG + " ", 20000);
        assertNotNull("request answered", answer);
        assertTrue(answer, (Integer.parseInt(answer.split("flags=")[1].split(" ")[0]) & CommMsgBase.MT_RESPONSE) != 0);
        final ContentLibraryStorage storage = injector.getInstance(ContentLibraryStorage.class);
        // The names are expected under first arguments 1 and 2, in the order the command lists
        // a.pdf and b.txt.
        assertEquals("a.pdf", storage.getItem(1, 1).getFriendlyName());
        assertEquals("b.txt", storage.getItem(2, 1).getFriendlyName());
        // the stand-in sends creation date 0 (Java time); it must come back as 0
        assertEquals(0L, storage.getItem(1, 1).getFileCreateDate());
    }

    @Test
    public void deltaPackageListReachesThePackager() throws Exception {
        // The assertions expect this entry to be stored for name Tools in container 0 with id p-1
        // and action PENDING_INSTALL.
        final StandInServer server = startAgentAgainst("--send",
                "packages Pck1=Tools;Cmd=I;ContainerId=0;PkgId=p-1;IntVer=2|InstallOrder=Tools");

        Robolectric.buildService(MobiControlService.class).create();

        final String answer = server.await("recv " + CommMsgBase.DELTA_PACKAGE_LIST_MSG + " ", 20000);
        assertNotNull("list answered", answer);
        assertTrue(answer, (Integer.parseInt(answer.split("flags=")[1].split(" ")[0]) & CommMsgBase.MT_RESPONSE) != 0);
        final Optional<PackageDescriptor> stored = injector.getInstance(PackageDescriptorStorage.class)
                .findByNameAndContainerId("Tools", "0");
        assertTrue("package stored", stored.isPresent());
        assertEquals(PackageAction.PENDING_INSTALL, stored.get().getAction());
        assertEquals("p-1", stored.get().getPackageId());
    }

    @Test
    public void featureReportsGoOutOnePayloadTypeAtATimeAndTheServersAcknowledgementPurgesThem() throws Exception {
        // the acknowledgements come as from a server some way off: the submitter starts its wait for them after
        // sending
        final StandInServer server = startAgentAgainst("--send", "await 26", "--send", "wait 1000", "--send", "error 0",
                "--send", "await 26", "--send", "wait 1000", "--send", "error 0");
        Robolectric.buildService(MobiControlService.class).create();
        // Waits for device information so the link is up before any report is queued.
        assertNotNull(server.await("recv 22", 20000));

        final FeatureReportService reports = injector.getInstance(FeatureReportService.class);
        // Two reports of different payload types are queued back to back, and the server must see
        // them in two separate messages.
        reports.reportImmediately(report(PayloadType.WIFI, 7, "office"));
        reports.reportImmediately(report(PayloadType.VPN, 9, "tunnel"));
        final FeatureReportStorage storage = injector.getInstance(FeatureReportStorage.class);
        final long deadline = System.currentTimeMillis() + 20000;
        // Loops until two report messages arrive and nothing is left ready to send, or 20 s pass.
        // Each round advances the main looper by 100 ms and then sleeps 100 ms.
        while ((server.count("recv 26") < 2 || !storage.getReadyToSendDescriptors().isEmpty()) && System.currentTimeMillis() < deadline) {
            // the submitter runs on the main looper
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        assertEquals(2, server.count("recv 26"));
        final String first = server.await("recv 26", 1000);
        // The line returned must hold payload type 7 and not 9, so the two reports did not share
        // one message.
        assertTrue(first, first.contains("PayloadType=7") && !first.contains("PayloadType=9"));
        assertTrue("acknowledged reports purged", storage.getReadyToSendDescriptors().isEmpty());
    }

    /**
     * Builds a successful report whose extras carry typeId as PayloadTypeId and param as
     * PayloadId.
     */
    private static FeatureReport report(final PayloadType type, final int typeId, final String param) {
        return FeatureReport.builder(type).withParam(param).withStatus(FeatureConfigurationStatus.SUCCESS)
                .withExtras(new KeyValueString("PayloadTypeId=" + typeId + ";PayloadId=" + param)).build();
    }
}
