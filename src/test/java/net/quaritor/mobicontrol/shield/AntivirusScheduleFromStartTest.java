package net.quaritor.mobicontrol.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.ds.message.BaseDsMessage;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.shield.scan.ScanStorage;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The server's "apply AntivirusProtection" sets the scan schedule up only under an antivirus licence. A scan schedule
 * set up under a licence that has since gone asks for the licence on its next run, removes itself and tells the
 * server the licence is not activated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class AntivirusScheduleFromStartTest {
    @Test
    public void scheduledScanWithoutLicenceRemovesItsScheduleAndReports() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        AgentTestSupport.becomeDeviceOwner(app);
        final List<String> serverTexts = new CopyOnWriteArrayList<>();
        final MessageBus messageBus = injector.getInstance(MessageBus.class);
        messageBus.registerListener("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> serverTexts.add(((BaseDsMessage) message.getExtraData().getObject("message")).getMessage()));
        final ScanStorage scanStorage = injector.getInstance(ScanStorage.class);
        final long start = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
        // the scan schedule as the server's settings carry it
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("Shield", "ScanSched"), StorageValue.fromString(
                new IntervalSchedule(scanStorage.getScheduleId(), start, start + TimeUnit.DAYS.toMillis(7),
                        TimeUnit.HOURS.toMillis(1), true).toSerializableString()));
        final AntivirusLicenseStorage licence = injector.getInstance(AntivirusLicenseStorage.class);
        final Scheduler scheduler = injector.getInstance(Scheduler.class);

        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);
        final ExecutionPipeline pipeline = injector.getInstance(ExecutionPipeline.class);

        // no licence: the server's apply sets nothing up
        assertEquals(ScriptResult.OK, executor.execute("apply AntivirusProtection"));
        AgentTestSupport.waitFor(pipeline::isPipelineEmpty);
        assertFalse(scheduler.exists(scanStorage.getScheduleId()));

        // a licence the services server gave earlier, lost before the run
        licence.setLicenseKey("licence-of-an-earlier-activation");
        assertEquals(ScriptResult.OK, executor.execute("apply AntivirusProtection"));
        // the apply runs on the pipeline: once it is empty the schedule and its alarm are both set
        AgentTestSupport.waitFor(pipeline::isPipelineEmpty);
        assertTrue(scheduler.exists(scanStorage.getScheduleId()));
        licence.clean();

        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        final String notActivated = injector.getInstance(StringRetriever.class).getSystemString(SystemString.LICENSE_IS_NOT_ACTIVATED);
        for (int i = 0; i < 400 && !serverTexts.contains(notActivated); i++) {
            Thread.sleep(50);
        }
        assertTrue(serverTexts.contains(notActivated));
        assertFalse(scheduler.exists(scanStorage.getScheduleId()));
        assertEquals(0L, scanStorage.getLastScanStartTime());
    }
}
