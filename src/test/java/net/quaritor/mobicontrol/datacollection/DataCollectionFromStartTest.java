/*
 * Runs a data collection rule from the agent's start to the deletion of its stored data. writeRule
 * stores a rule and its schedule in settings. A post_startup message on the bus, or the
 * __reloadcollectionschedules script command, makes the engine arm one alarm. Firing that alarm
 * collects a battery record, which the engine returns per collected item until removeData deletes
 * it. writeRule is public and static, and the traffic test reuses it with another section.
 */
package net.quaritor.mobicontrol.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.datacollection.item.BatteryCollector;
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Set;

/**
 * A data collection rule starts its collector on post_startup (or on the reload command); each alarm of its schedule stores a value that
 * the server's pull reads and its acknowledgement deletes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class DataCollectionFromStartTest {

    @Test
    public void ruleCollectsBatteryOnItsScheduleUntilAcknowledged() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        // A sticky battery broadcast, level 64 of scale 100, gives the battery collector a value
        // to read when the alarm fires.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64).putExtra(BatteryManager.EXTRA_SCALE, 100));
        final Injector injector = app.getInjector();
        writeRule(injector, "DataCollection", BatteryCollector.ID);

        // The rule is stored first, then post_startup is sent; the scheduling it triggers is
        // awaited below rather than assumed done when this call returns.
        injector.getInstance(MessageBus.class)
                .sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lifecycle.post_startup"));

        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The five-second budget starts here, so time spent waiting for the alarm also counts
        // against the record loop below.
        final long deadline = System.currentTimeMillis() + 5000;
        AgentTestSupport.waitFor(() -> !alarms.getScheduledAlarms().isEmpty());
        // Exactly one alarm: the single rule's next tick.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Firing only queues the alarm's work on the main looper; idling the looper runs that
        // work.
        ShadowLooper.idleMainLooper();

        final DataCollectionEngine engine = injector.getInstance(DataCollectionEngine.class);
        final Set<CollectedItem> items = engine.getCollectedItemsForDataCollection();
        assertEquals(1, items.size());
        final CollectedItem item = items.iterator().next();
        List<CollectedDataRecord> records = engine.getCollectedDataForItem(item);
        // Storing the record can finish after the looper is idle, so the list is polled every 20
        // ms until a record appears or the deadline passes.
        while (records.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            records = engine.getCollectedDataForItem(item);
        }
        assertEquals(1, records.size());
        assertEquals(CollectedItemType.COLLECTION_TYPE_BYTE, records.get(0).getType());
        // After the tick the alarm list holds one entry again, the following tick.
        assertTrue("the next tick is armed", alarms.getScheduledAlarms().size() == 1);

        // what the server's acknowledgement of the pull does
        engine.removeData(item.getId(), item.getRuleId(), System.currentTimeMillis() + 1);
        // removeData was given a time one millisecond past now, later than the record's
        // collection; afterwards the item has no records left.
        assertTrue(engine.getCollectedDataForItem(item).isEmpty());
    }

    @Test
    public void reloadCommandStartsRulesWrittenAfterTheStart() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        writeRule(app.getInjector(), "DataCollection", BatteryCollector.ID);

        // No post_startup is sent here, so the reload command alone must find the rule written
        // just before and arm its alarm.
        assertEquals(ScriptResult.OK, app.getInjector().getInstance(ScriptExecutor.class).execute("__reloadcollectionschedules"));
        AgentTestSupport.waitFor(() -> alarms.getScheduledAlarms().size() == 1);
    }

    /** Rule 1 of the section: the item every minute, in a schedule that started a minute ago. */
    public static void writeRule(final Injector injector, final String section, final int itemId) {
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        final long now = System.currentTimeMillis();
        // The rule line names the item id in quotes after ITM; the other fields are fixed values.
        settings.setValue(StorageKey.forSectionAndKey(section, "R1"),
                StorageValue.fromString("ITM='" + itemId + "';CS0=1;DEVH=5;DEVL=4"));
        // Both ends of the schedule are converted to Windows time: it began 60 000 ms before now
        // and ends 3 600 000 ms, one hour, after now, so the rule is active while the test runs.
        settings.setValue(StorageKey.forSectionAndKey(section, "S1"), StorageValue.fromString(
                DateTimeUtils.convertJavaTimeToWindowsTime(now - 60_000) + ","
                        + DateTimeUtils.convertJavaTimeToWindowsTime(now + 3_600_000) + ",60"));
    }
}
