/*
 * Drives the VPN profile path end to end through the app's injector. Profile settings are written
 * to storage, a script command applies them, a notification asks for unlock, and results go back
 * over the message bus. The test records server-bound text by listening on the bus's event-log
 * destination. This lets it check that nothing is reported while the profile is pending, and that
 * a failure is reported after unlock. Order matters: the keyguard is locked before the command
 * runs and unlocked before the user-present message is sent.
 */
package net.quaritor.mobicontrol.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.ds.message.BaseDsMessage;
import net.quaritor.mobicontrol.messagebus.Message;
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
import org.robolectric.shadows.ShadowKeyguardManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * "apply vpn" with credential storage locked asks for an unlock and waits; at unlock the stored profile is
 * read and handed to the client managers (none is bound, so the server is told it failed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class VpnFromStartTest {
    @Test
    public void lockedKeyStoreDefersTheProfileUntilUnlock() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        AgentTestSupport.becomeDeviceOwner(app);
        final ShadowKeyguardManager keyguard =
                Shadows.shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
        // A secure and locked keyguard is the condition under which the profile is held back
        // instead of applied.
        keyguard.setIsDeviceSecure(true);
        keyguard.setIsDeviceLocked(true);
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // Count gives how many indexed profiles follow. The trailing 0 on each later key ties it
        // to profile index 0.
        put(settings, "Count", "1");
        put(settings, "Name0", "Corp VPN");
        put(settings, "ServerAddress0", "vpn.example.test");
        put(settings, "Type0", PptpProtocolSettings.TYPE);
        // A copy-on-write list, because the bus listener may add to it from another thread while
        // the test thread polls it.
        final List<String> serverTexts = new CopyOnWriteArrayList<>();
        final MessageBus bus = injector.getInstance(MessageBus.class);
        bus.registerListener("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> serverTexts.add(((BaseDsMessage) message.getExtraData().getObject("message")).getMessage()));

        assertEquals(ScriptResult.OK, injector.getInstance(ScriptExecutor.class).execute("apply vpn"));
        final VpnSettingsStorage storage = injector.getInstance(VpnSettingsStorage.class);
        // An OK result does not mean the profile is already pending, so the test polls for the
        // pending flag instead of checking it once.
        waitFor(storage::hasPendingVpnSettings);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(notifications).size());
        // Nothing has reached the event log yet: while the keyguard is locked, nothing is reported
        // to the server.
        assertTrue(serverTexts.isEmpty());

        keyguard.setIsDeviceLocked(false);
        // Both steps are needed in this order, so that the keyguard already reads as unlocked when
        // the user-present message arrives on the bus.
        bus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"));
        // The expected text carries the stored Name0 value, which ties the report to the profile
        // written above.
        waitFor(() -> serverTexts.contains("Failed to configure VPN profile {name=Corp VPN, reason=unknown}"));
    }

    /**
     * Writes one key under the VPN settings section as a string value.
     */
    private static void put(final SettingsStorage settings, final String key, final String value) {
        settings.setValue(StorageKey.forSectionAndKey("VPN", key), StorageValue.fromString(value));
    }
}
