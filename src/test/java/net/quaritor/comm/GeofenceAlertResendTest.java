/*
 * Checks that a geofence alert stored before the service starts is sent to the server once the
 * agent connects, and that it is then removed from the alert storage. The server is set into the
 * settings and the alert is stored through the application's injector before MobiControlService is
 * created. Removal is not signalled, so the test polls the storage until a deadline.
 */
package net.quaritor.comm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.geofence.GeofenceAlert;
import net.quaritor.mobicontrol.geofence.GeofenceAlertStorage;
import net.quaritor.mobicontrol.geofence.GeofenceRule;
import net.quaritor.mobicontrol.geofence.Geolocation;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A geofence alert queued while offline goes to the server once the device is ready, and leaves the queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class GeofenceAlertResendTest {
    @Test
    public void queuedAlertIsSentOnDeviceReady() throws Exception {
        final StandInServer server = new StandInServer();
        final Injector injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        final SettingsStorage storage = injector.getInstance(SettingsStorage.class);
        server.pointAgentHere(storage);
        final GeofenceAlertStorage alerts = injector.getInstance(GeofenceAlertStorage.class);
        // The rule's second argument, 7, is the fenceId the sent line must carry. The location and
        // the other rule values are not checked.
        alerts.store(GeofenceAlert.fromLocationAndRule(new Geolocation(43.05, -78.95), new GeofenceRule(1, 7, false, "enter.txt")));

        Robolectric.buildService(MobiControlService.class).create();

        // The trailing space ends the number, so a line for a longer number that begins with 32
        // does not match.
        final String sent = server.await("recv 32 ", 20000);
        assertNotNull("notification sent", sent);
        // The whole sent line serves as the failure message, so a mismatch shows what the agent
        // actually sent.
        assertTrue(sent, sent.contains("event=" + McEvent.ENTERED_GEOFENCE.toInt() + ";") && sent.contains("fenceId=7;"));
        // Polls every 100 ms for up to 10 s and then asserts once, so a slow removal fails with
        // the message instead of hanging.
        final long deadline = System.currentTimeMillis() + 10000;
        while (!alerts.getAlerts().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue("sent alert leaves the queue", alerts.getAlerts().isEmpty());
    }
}
