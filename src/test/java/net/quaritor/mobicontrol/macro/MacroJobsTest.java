/*
 * Checks macro expansion in a script line. Settings, a custom attribute and the shadow telephony
 * IMEI are set, and a log command carrying macros is run. The text that reaches the event-log bus
 * topic is then compared with the expected expansion.
 */
package net.quaritor.mobicontrol.macro;

import static org.junit.Assert.assertEquals;

import android.telephony.TelephonyManager;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.ds.message.BaseDsMessage;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Macros in a server script, resolved by the agent's macro module before the command runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class MacroJobsTest {

    @Test
    public void macrosInALineAreReplacedBeforeTheCommandRuns() {
        final Injector injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        final List<String> serverTexts = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> serverTexts.add(((BaseDsMessage) message.getExtraData().getObject("message")).getMessage()));
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.forSectionAndKey("Device", "DeviceName"), StorageValue.fromString("Front desk"));
        // The $1 would act as a group reference in a regex replacement; the expected text keeps it
        // verbatim.
        settings.setValue(StorageKey.forSectionAndKey("CustomAttr", "Dept"), StorageValue.fromString("Sales $1"));
        // The %imei% macro is expected to yield exactly this value.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setImei("490154203237518");

        assertEquals(ScriptResult.OK, injector.getInstance(ScriptExecutor.class)
                .execute("log -i \"%devicename%/%CustomAttr:Dept%/%CustomAttr:none%/%SDCARD%/%imei%\""));
        // %CustomAttr:none% names no stored attribute and yields an empty segment, hence the
        // double slash; %SDCARD% is compared with the Environment's directory rather than a fixed
        // path.
        assertEquals(List.of("Front desk/Sales $1//" + injector.getInstance(Environment.class).getExternalStorageDirectory()
                + "/490154203237518"), serverTexts);
        // a value is inserted as it is
        settings.setValue(StorageKey.forSectionAndKey("Device", "DeviceName"), StorageValue.fromString("Front $1"));
        assertEquals(ScriptResult.OK, injector.getInstance(ScriptExecutor.class).execute("log -i \"%devicename%\""));
        // Index 1 is used because the first log's text is still in the list.
        assertEquals("Front $1", serverTexts.get(1));
    }
}
