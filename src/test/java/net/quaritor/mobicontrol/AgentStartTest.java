/*
 * Checks the agent's start and stop through the Robolectric application, which already exists with
 * its injector and started service when a test begins. The first test writes settings, then
 * terminates and recreates the application. It checks that a value survives the restart and that a
 * PostUpdateScript entry is executed and then removed. The second test checks that a screen-off
 * broadcast reaches the bus. Both tests reach the application through app().
 */
package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.sql.SqlDatabase;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class AgentStartTest {
    /**
     * A test-only key; its value is what must survive the restart.
     */
    private static final StorageKey KEY = StorageKey.forSectionAndKey("Test", "value");

    private static MobiControlApplication app() {
        return (MobiControlApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startOpensDatabaseAndSettingsOutliveARestart() throws Exception {
        final Injector injector = app().getInjector();
        // getNextStartedService takes the oldest start request the shadow recorded, so the start
        // must have asked for MobiControlService first.
        assertEquals(MobiControlService.class.getName(),
                Shadows.shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // pre_startup reached DatabaseHelperLifecycleListener, which opened the settings database
        assertTrue(app().getDatabasePath("settings").exists());
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // setValue reports success, so a failed write is caught here rather than later looking
        // like a loss across the restart.
        assertTrue(settings.setValue(KEY, StorageValue.fromString("kept")));
        // a script left for the next start, as an upgrade leaves it
        final StorageKey script = StorageKey.forSectionAndKey("PostUpdateScript", "script");
        final File dir = new File(app().getCacheDir(), "upgraded");
        // The script creates this directory, so the directory appearing later is the proof that
        // the script ran.
        settings.setValue(script, StorageValue.fromString("mkdir " + dir.getPath()));

        // Held from before the stop, so the check below looks at the instance that was open.
        final SqlDatabase database = injector.getInstance(DatabaseHelper.class).getDatabase();
        app().onTerminate();
        // post_shutdown closed it (the close completes once a query still running elsewhere ends)
        AgentTestSupport.waitFor(() -> !database.isOpen());

        // the next start reads them, and its startup message runs the script once
        app().onCreate();
        // Fetched through the injector after onCreate, so the value read comes from the restarted
        // agent.
        final SettingsStorage next = app().getInjector().getInstance(SettingsStorage.class);
        assertEquals("kept", next.getValue(KEY).getString().get());
        AgentTestSupport.waitFor(dir::isDirectory);
        // The entry goes absent once the script has run; together with the line above, this shows
        // the script was executed and then cleared.
        AgentTestSupport.waitFor(() -> !next.getValue(script).getString().isPresent());
    }

    @Test
    public void broadcastBecomesBusMessage() throws Exception {
        final MessageBus bus = app().getInjector().getInstance(MessageBus.class);
        final List<Message> received = new CopyOnWriteArrayList<>();
        // The latch releases on the first delivery, and the size check then catches any duplicate
        // delivery.
        final CountDownLatch latch = new CountDownLatch(1);
        bus.registerListener(Messages.Destinations.BROADCAST_SCREEN_OFF, message -> {
            received.add(message);
            latch.countDown();
        });
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast; the latch then allows up to 5 seconds for
        // the bus to pass it on.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(1, received.size());
    }
}
