/*
 * Robolectric tests that feed script text to the agent's ScriptExecutor, taken from the
 * application's Guice injector, and check both the returned ScriptResult and what the commands
 * changed: folders and files under the cache directory, SettingsStorage values, wake locks, key
 * grants seen by a shadowed DevicePolicyManager, stored records and scheduled alarms. The @Before
 * step registers a MessageBus listener on the event_log destination, so every BaseDsMessage the
 * scripts report lands in serverEvents in arrival order. serverTexts turns those messages into
 * their texts. JUnit builds a fresh test object for each method, so serverEvents starts empty in
 * every test; the assertions on whole text lists and on serverEvents.get(0) rely on that.
 */
package net.quaritor.mobicontrol.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Injector;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.cert.CertificateMetadata;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.cert.Origin;
import net.quaritor.mobicontrol.ds.message.BaseDsMessage;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.toggle.ToggleDatabaseStorage;
import net.quaritor.mobicontrol.toggle.ToggleRouter;
import net.quaritor.mobicontrol.toggle.ToggleStorageController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Scripts run from the agent's start, as the server's script handler hands them to the executor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class ScriptJobsTest {
    private Injector injector;
    private ScriptExecutor executor;
    /**
     * A CopyOnWriteArrayList, so serverTexts iterates over a snapshot and a message added during
     * that loop cannot throw ConcurrentModificationException.
     */
    private final List<BaseDsMessage> serverEvents = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        executor = injector.getInstance(ScriptExecutor.class);
        // The payload is read from the message's extra data under "message" and cast to
        // BaseDsMessage, so anything else posted there would throw ClassCastException inside the
        // listener.
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> serverEvents.add((BaseDsMessage) message.getExtraData().getObject("message")));
    }

    /**
     * Only builds the path under the app cache directory; nothing is created, so commands such as
     * mkdir or copy must make it.
     */
    private File scratch(final String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /**
     * Returns a new list on each call, holding the texts reported up to that moment in arrival
     * order.
     */
    private List<String> serverTexts() {
        final List<String> texts = new CopyOnWriteArrayList<>();
        for (final BaseDsMessage event : serverEvents) {
            texts.add(event.getMessage());
        }
        return texts;
    }

    @Test
    public void linesRunInOrderWithQuotesAndComments() throws Exception {
        final File dir = scratch("made");
        final CountDownLatch checkin = new CountDownLatch(1);
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.SEND_DEVICE_INFO",
                message -> checkin.countDown());
        // The quotes keep "first line" as one argument and the text after ';' must not reach the
        // log; the mkdir line ends in \r\n; rem reports nothing, so exactly the two log texts are
        // expected in order.
        final ScriptResult result = executor.execute("log -i \"first line\" ; not an argument\n"
                + "mkdir " + dir.getPath() + "\r\n"
                + "sleep 1\n"
                + "rem anything\n"
                + "checkin\n"
                + "log -w second\n");
        assertEquals(ScriptResult.OK, result);
        assertTrue(dir.isDirectory());
        assertEquals(List.of("first line", "second"), serverTexts());
        assertTrue("device info requested", checkin.await(5, TimeUnit.SECONDS));
    }

    /** Records the grants, which the platform's device policy service would make. */
    @Implements(DevicePolicyManager.class)
    public static class KeyGrantShadow extends ShadowDevicePolicyManager {
        /**
         * Static so that the shadow instance Robolectric creates and the test read the same list;
         * each entry is "alias to package".
         */
        static final List<String> GRANTS = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean grantKeyPairToApp(final ComponentName admin, final String alias, final String packageName) {
            GRANTS.add(alias + " to " + packageName);
            return true;
        }
    }

    @Test
    @Config(shadows = KeyGrantShadow.class)
    public void keyPairIsGrantedByTheCertificateOfThatIssuerAndSerial() {
        final CertificateMetadataStorage certificates = injector.getInstance(CertificateMetadataStorage.class);
        // alpha and beta share serial 0A1B and differ only in issuer, while gamma has its own
        // serial under the Alpha issuer, so only serial plus issuer picks one certificate.
        certificates.addCertificate(new CertificateMetadata("alpha", "0A1B", "CN=Device", "CN=Alpha CA", new Date(0), new Date(0), Origin.MANAGED));
        certificates.addCertificate(new CertificateMetadata("beta", "0A1B", "CN=Device", "CN=Beta CA", new Date(0), new Date(0), Origin.MANAGED));
        certificates.addCertificate(new CertificateMetadata("gamma", "0C2D", "CN=Device", "CN=Alpha CA", new Date(0), new Date(0), Origin.MANAGED));
        // "Beta CA" is matched against the stored "CN=Beta CA", so beta is chosen and its alias is
        // granted.
        assertEquals(ScriptResult.OK, executor.execute("grantkeypairtoapp com.example.mail -sn 0A1B -issuer \"Beta CA\""));
        // No certificate has a Gamma issuer; the alias "gamma" does not count, so the command
        // fails.
        assertEquals(ScriptResult.FAILED, executor.execute("grantkeypairtoapp com.example.mail -sn 0A1B -issuer \"Gamma CA\""));
        // the only certificate with this serial has another issuer
        assertEquals(ScriptResult.FAILED, executor.execute("grantkeypairtoapp com.example.mail -sn 0C2D -issuer \"Beta CA\""));
        // The two failed commands make no grant call, leaving only beta's grant.
        assertEquals(List.of("beta to com.example.mail"), KeyGrantShadow.GRANTS);
    }

    @Test
    public void rmdirOfAFolderWhoseSubfolderHoldsAFileFails() throws Exception {
        final File dir = scratch("kept");
        final File sub = new File(dir, "sub");
        sub.mkdirs();
        Files.write(new File(sub, "f.txt").toPath(), "data".getBytes(StandardCharsets.UTF_8));
        assertEquals(ScriptResult.FAILED, executor.execute("rmdir " + dir));
        assertTrue(new File(sub, "f.txt").exists());
    }

    @Test
    public void fileCommandsAndProfileStringsChangeTheDevice() throws Exception {
        final File dir = scratch("files");
        final File source = scratch("source.txt");
        Files.write(source.toPath(), "data".getBytes(StandardCharsets.UTF_8));
        // Quoting lets the section key "Key One" and the value "a value" contain spaces; the value
        // goes to SettingsStorage under section Custom.
        assertEquals(ScriptResult.OK, executor.execute("mkdir " + dir + "\n"
                + "copy " + source + " " + dir + "/copy.txt\n"
                + "writeprivateprofstring Custom \"Key One\" \"a value\"\n"));
        assertEquals("data", new String(Files.readAllBytes(new File(dir, "copy.txt").toPath()), StandardCharsets.UTF_8));
        // a '?' in the name copies every file that it matches
        final File masked = scratch("masked");
        // The target folder "masked" does not exist beforehand, yet the match ends up inside it
        // under its own name, copy.txt.
        assertEquals(ScriptResult.OK, executor.execute("copy " + dir + "/cop?.txt " + masked + "\n"));
        assertEquals("data", new String(Files.readAllBytes(new File(masked, "copy.txt").toPath()), StandardCharsets.UTF_8));
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        assertEquals("a value", settings.getValue(StorageKey.forSectionAndKey("Custom", "Key One")).getString().orNull());

        assertEquals(ScriptResult.OK, executor.execute("del " + dir + "/copy.txt\nrmdir " + dir + "\n"
                + "writeprivateprofstring Custom \"Key One\"\n"));
        assertFalse(dir.exists());
        assertFalse(settings.getValue(StorageKey.forSectionAndKey("Custom", "Key One")).getString().isPresent());
    }

    @Test
    public void unknownCommandIsReportedAndTheScriptGoesOn() {
        // By default an unknown command only reports its name to the server and the script still
        // returns OK, with "after" logged next.
        assertEquals(ScriptResult.OK, executor.execute("nosuchcommand x\nlog -i after"));
        assertEquals(List.of("nosuchcommand", "after"), serverTexts());
        final ScriptExecutionOptions.Builder failIfAny = new ScriptExecutionOptions.Builder();
        failIfAny.setFailIfAnyCommandFailed(true);
        // With failIfAnyCommandFailed set, the same script's result becomes FAILED.
        assertEquals(ScriptResult.FAILED, executor.execute("nosuchcommand x\nlog -i after", failIfAny.build()));
        assertEquals(McEvent.SCRIPT_COMMAND_UNSUPPORTED, serverEvents.get(0).getMcEventType());
    }

    @Test
    public void allowedApiCallersAreAddedAndDeleted() {
        assertEquals(ScriptResult.OK, executor.execute("add_allowed_app com.example.caller AB12CD AllowedAll"));
        assertEquals(ScriptResult.OK, executor.execute("del_allowed_app com.example.caller *"));
        // nothing is left to delete
        assertEquals(ScriptResult.FAILED, executor.execute("del_allowed_app com.example.caller *"));
    }

    @Test
    public void wakeLockCommandsTakeAndReleaseTheLock() {
        // Each pair is an on command then its off command; both pairs go through the same
        // take-then-release check.
        for (final String[] onOff : new String[][]{{"permanent_wake_lock on", "permanent_wake_lock off"},
                {"process_jobs begin", "process_jobs end"}}) {
            assertEquals(ScriptResult.OK, executor.execute(onOff[0]));
            // The lock is the latest one created, which must be the one the on command took.
            final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(onOff[0], lock.isHeld());
            assertEquals(ScriptResult.OK, executor.execute(onOff[1]));
            assertFalse(onOff[1], lock.isHeld());
        }
    }

    @Test
    public void avoidingPackageInstallationDropsOnlyThatCommand() {
        final ScriptExecutionOptions options = new ScriptExecutionOptions.Builder().withAvoidPackageInstallation(true).build();
        // The installpackage line is dropped without any event-log text, while the following log
        // line still runs; the result is not checked here.
        executor.execute("installpackage a.pcg\nlog -i kept\n", options);
        assertEquals(List.of("kept"), serverTexts());
    }

    @Test
    public void recordEndKeepsTheBlockAndEraseRecordRemovesIt() {
        // record blocks are parsed under this toggle
        ToggleRouter.setToggleRouter(new ToggleRouter(new ToggleStorageController() {
            // Only findAllToggles answers; reporting the record toggle's ID there turns it on, and
            // the other three methods do nothing.
            public void setToggleDatabaseStorage(final ToggleDatabaseStorage storage) { }
            public Set<String> findAllToggles() { return Set.of(ScriptParser.MC_199183_TOGGLE_ID); }
            public boolean updateToggleStores() { return false; }
            public void setToggleSilently(final String toggleName) { }
        }));
        final RecordModeStorage records = injector.getInstance(RecordModeStorage.class);
        assertEquals(ScriptResult.OK, executor.execute("record_start r1\nline one\nrecord_end r1\n"));
        assertEquals("line one\n", records.fetchRecordById("r1"));
        assertEquals(ScriptResult.OK, executor.execute("erase_record r1"));
        // After erase_record the lookup returns null, not an empty string.
        assertEquals(null, records.fetchRecordById("r1"));
    }

    @Test
    public void javaScriptRunsInTheEngineAndItsResultComesBack() {
        // The "#!/usr/bin/env js" first line sends the rest to the JavaScript engine; the value of
        // the last expression, 6 * 7, comes back as the description "42".
        final ScriptResult result = executor.execute("#!/usr/bin/env js\nvar a = 6;\na * 7;\n");
        assertEquals(ScriptResult.OK, result);
        assertEquals("42", result.getDescription());
        // Calling an undefined function makes the run unsuccessful instead of throwing into the
        // test.
        assertFalse(executor.execute("#!/usr/bin/env js\nnoSuchFunction();\n").isSuccessful());
    }

    @Test
    public void applyReachesItsHandlerAndAnUnknownNameIsReported() {
        assertEquals(ScriptResult.OK, executor.execute("apply JavaScriptEngine"));
        // An unknown apply target fails and reports FEATURE_NOT_SUPPORTED, the first event in this
        // test.
        assertEquals(ScriptResult.FAILED, executor.execute("apply nosuchfeature"));
        assertEquals(McEvent.FEATURE_NOT_SUPPORTED, serverEvents.get(0).getMcEventType());
    }

    @Test
    public void applyScheduleScriptsSchedulesTheStoredScript() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        // The schedule is set up only after the app becomes device owner.
        AgentTestSupport.becomeDeviceOwner(app);
        final File dir = scratch("taskscheduler");
        final Environment environment = injector.getInstance(Environment.class);
        new File(environment.getScriptFolder()).mkdirs();
        Files.write(new File(environment.getScriptFolder(), "task.txt").toPath(),
                ("mkdir " + dir.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // The count of 2 makes the scheduler read both SchedAction0 and SchedAction1.
        settings.setValue(StorageKey.forSectionAndKey("SchedSec", "SchedActionCount"), StorageValue.fromInt(2));
        settings.setValue(StorageKey.forSectionAndKey("SchedSec", "SchedAction0"),
                StorageValue.fromString("0|task.txt|3600," + (System.currentTimeMillis() / 1000 + 60) + "|0"));
        // a report flag set as the last field is no on-reboot flag: this one is scheduled too
        settings.setValue(StorageKey.forSectionAndKey("SchedSec", "SchedAction1"),
                StorageValue.fromString("0|task.txt|7200," + (System.currentTimeMillis() / 1000 + 60) + "|1"));

        assertEquals(ScriptResult.OK, executor.execute("apply schedulescripts"));
        // the scheduler keeps the schedule before it sets its alarm
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Alarm tags end in the index of their SchedAction entry.
        final Predicate<ShadowAlarmManager.ScheduledAlarm> script = alarm -> "SCHEDULED_SCRIPT_0".equals(alarm.getTag());
        // Scheduling finishes after execute returns, so both alarms are polled for instead of
        // checked at once.
        AgentTestSupport.waitFor(() -> alarms.getScheduledAlarms().stream().anyMatch(script));
        AgentTestSupport.waitFor(() -> alarms.getScheduledAlarms().stream().anyMatch(alarm -> "SCHEDULED_SCRIPT_1".equals(alarm.getTag())));
        // Firing SCHEDULED_SCRIPT_0 by hand runs task.txt without waiting the minute.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(script).findFirst().get());
        // the schedule runs the file through the script file executor
        AgentTestSupport.waitFor(dir::isDirectory);
    }
}
