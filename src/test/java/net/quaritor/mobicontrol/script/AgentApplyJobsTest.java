/*
 * Runs apply commands through the script executor of the started application and checks their
 * effect on the device state. apply toggle loads toggle values from settings into the toggle
 * router. apply startconnectiondetect schedules an out-of-contact action from the AdvSec settings,
 * which shows up in the shadow alarm manager under the tag OUT_OF_CONTACT_0. Connection-state
 * messages on the bus then stop that schedule or fix when it is due. The tests poll for the alarm,
 * since it is expected to appear after the command returns.
 */
package net.quaritor.mobicontrol.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.toggle.ToggleRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

/**
 * The server's apply commands that the started agent joins to their processors, each changing the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class AgentApplyJobsTest {
    private MobiControlApplication app;
    private Injector injector;
    private ScriptExecutor executor;
    private SettingsStorage settings;

    @Before
    public void start() {
        app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        injector = app.getInjector();
        executor = injector.getInstance(ScriptExecutor.class);
        settings = injector.getInstance(SettingsStorage.class);
    }

    @Test
    public void applyToggleTakesUpTheTogglesOfTheServersConfiguration() {
        settings.setValue(StorageKey.forSectionAndKey("Toggle", "MC-1"), StorageValue.fromBoolean(true));
        final ToggleRouter toggles = injector.getInstance(ToggleRouter.class);
        // The stored toggle stays disabled in the router until the apply command runs.
        assertFalse(toggles.isEnabled("MC-1"));
        assertEquals(ScriptResult.OK, executor.execute("apply toggle"));
        assertTrue(toggles.isEnabled("MC-1"));
    }

    @Test
    public void applyStartConnectionDetectRunsTheScriptWhileOutOfContact() throws Exception {
        // Both out-of-contact tests make the application device owner before applying.
        AgentTestSupport.becomeDeviceOwner(app);
        final File dir = new File(app.getCacheDir(), "outofcontact");
        final Environment environment = injector.getInstance(Environment.class);
        new File(environment.getScriptFolder()).mkdirs();
        // The script creates a folder, so its existence shows that the fired alarm ran the script.
        Files.write(new File(environment.getScriptFolder(), "ooc.txt").toPath(),
                ("mkdir " + dir.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
        settings.setValue(StorageKey.forSectionAndKey("AdvSec", "AdvActionCount"), StorageValue.fromInt(1));
        // One action is configured; its value string is used as given.
        settings.setValue(StorageKey.forSectionAndKey("AdvSec", "AdvAction1"), StorageValue.fromString("1|60,600|ooc.txt"));

        assertEquals(ScriptResult.OK, executor.execute("apply startconnectiondetect"));
        final Scheduler scheduler = injector.getInstance(Scheduler.class);
        // the scheduler keeps the schedule before it sets its alarm
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        final Predicate<ShadowAlarmManager.ScheduledAlarm> outOfContact = alarm -> "OUT_OF_CONTACT_0".equals(alarm.getTag());
        AgentTestSupport.waitFor(() -> alarms.getScheduledAlarms().stream().anyMatch(outOfContact));
        // Firing the alarm by hand runs the scheduled action, and the script's folder is then
        // awaited.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(outOfContact).findFirst().get());
        AgentTestSupport.waitFor(dir::isDirectory);

        // a connection to the server stops the out-of-contact schedule
        injector.getInstance(MessageBus.class).sendMessageSilently(
                Message.forDestinationAndAction("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "connected"));
        // After "connected" the scheduler no longer knows the out-of-contact schedule.
        assertFalse(scheduler.exists("OUT_OF_CONTACT_0"));
    }

    @Test
    public void outOfContactCountsFromTheEndOfTheConnectionNotFromRetries() throws Exception {
        AgentTestSupport.becomeDeviceOwner(app);
        settings.setValue(StorageKey.forSectionAndKey("AdvSec", "AdvActionCount"), StorageValue.fromInt(1));
        settings.setValue(StorageKey.forSectionAndKey("AdvSec", "AdvAction1"), StorageValue.fromString("1|60,600|ooc.txt"));
        assertEquals(ScriptResult.OK, executor.execute("apply startconnectiondetect"));
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is awaited before the connection messages are sent.
        AgentTestSupport.waitFor(() -> outOfContactAlarm(alarms) != null);
        final MessageBus bus = injector.getInstance(MessageBus.class);
        final String state = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED";
        bus.sendMessageSilently(Message.forDestinationAndAction(state, "connected"));
        // the connection has lasted an hour when it ends
        settings.setValue(StorageKey.forSectionAndKey("Info", "LastConnectedTime"),
                StorageValue.fromLong(System.currentTimeMillis() - 3_600_000L));
        bus.sendMessageSilently(Message.forDestinationAndAction(state, "disconnected"));
        // The trigger time is read after the connection has ended. Counting from a last connection
        // time an hour back would leave the action already overdue, so a trigger at least 50
        // seconds ahead shows counting starts at the disconnect.
        final long due = outOfContactAlarm(alarms).getTriggerAtMs();
        assertTrue(due >= System.currentTimeMillis() + 50_000);
        // The short pause means a rescheduling from the current time would give a different
        // trigger time.
        Thread.sleep(20);
        // a failed reconnect attempt reports "disconnected" again; the action stays due at the same time
        bus.sendMessageSilently(Message.forDestinationAndAction(state, "disconnected"));
        // An equal trigger time shows the repeated "disconnected" did not reschedule the action.
        assertEquals(due, outOfContactAlarm(alarms).getTriggerAtMs());
    }

    /**
     * Returns the first scheduled alarm with the out-of-contact tag, or null while none is
     * scheduled, so callers can poll it.
     */
    private static ShadowAlarmManager.ScheduledAlarm outOfContactAlarm(final ShadowAlarmManager alarms) {
        return alarms.getScheduledAlarms().stream().filter(alarm -> "OUT_OF_CONTACT_0".equals(alarm.getTag()))
                .findFirst().orElse(null);
    }
}
