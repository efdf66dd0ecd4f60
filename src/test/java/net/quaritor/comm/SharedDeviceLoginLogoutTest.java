/*
 * Drives one shared-device session between the started agent and a StandInServer. Settings point
 * the agent at the server before the service is created, because the agent connects as soon as it
 * starts. Script writes then log a user in, and a screen-off broadcast schedules the inactivity
 * alarm. Firing that alarm sends a notice, which is checked in the server's record file, and a
 * second script write logs the user out. The status messages collected from the bus must come out
 * as exactly logged_in and then logged_out.
 */
package net.quaritor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.PowerManager;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared device: the login the server writes is announced and arms the inactivity logout; the logout goes to the
 * server as a notice, and the logged-out status the server then writes is announced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class SharedDeviceLoginLogoutTest {
    @Test
    public void loginArmsInactivityLogoutWhichTellsTheServer() throws Exception {
        // The constructor compiles and starts the server and returns only once it is listening.
        final StandInServer server = new StandInServer();
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        final SettingsStorage storage = injector.getInstance(SettingsStorage.class);
        // Must come before buildService, since the agent connects while it is being created.
        server.pointAgentHere(storage);
        // A thread-safe list, so the listener can add from whatever thread delivers while the test
        // reads it.
        final List<String> statuses = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.multiuser.user_login_status_changed",
                message -> statuses.add(message.getAction()));
        // Creating the service opens the connection; the next line waits up to 20 seconds for the
        // server to record a line with that prefix and gets null if none appears.
        Robolectric.buildService(MobiControlService.class).create();
        assertNotNull("connected", server.await("recv 22", 20000));
        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);

        // the server's sign-in page writes the login
        assertEquals(ScriptResult.OK, executor.execute("writeprivateprofstring SharedDevice InactivityLogout 1\n"
                + "writeprivateprofstring SharedDevice UserLoggedIn 1"));
        // The list holds a single entry even though both keys were written, so the
        // InactivityLogout write alone announced no status.
        assertEquals(List.of("logged_in"), statuses);

        // The power manager reports non-interactive when the screen-off broadcast below is
        // handled.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // waitFor idles the main looper, where the broadcast is delivered, until an alarm with
        // that tag is scheduled, for up to 20 seconds.
        AgentTestSupport.waitFor(() -> alarms.getScheduledAlarms().stream()
                .anyMatch(alarm -> "SHARED_DEVICE_INACTIVITY_LOGOUT".equals(alarm.getTag())));
        // Fires the alarm directly instead of letting time pass; get() cannot fail here because
        // the wait above found such an alarm.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream()
                .filter(alarm -> "SHARED_DEVICE_INACTIVITY_LOGOUT".equals(alarm.getTag())).findFirst().get());
        // The notice is judged only by the server's record; recorded returns an empty string until
        // the file exists, so the condition stays false until then.
        AgentTestSupport.waitFor(() -> recorded(server).contains("body=test-device Reason=\"SharedDeviceInactivity\""));

        // the server answers the notice with the logged-out status
        assertEquals(ScriptResult.OK, executor.execute("writeprivateprofstring SharedDevice UserLoggedIn 0"));
        assertEquals(List.of("logged_in", "logged_out"), statuses);
    }

    /**
     * Reads the whole record on each call and wraps IOException unchecked, because a
     * BooleanSupplier condition cannot throw checked exceptions.
     */
    private static String recorded(final StandInServer server) {
        try {
            return server.record.exists() ? new String(Files.readAllBytes(server.record.toPath())) : "";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
