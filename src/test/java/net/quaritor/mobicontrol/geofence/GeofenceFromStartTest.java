/*
 * Runs the geofence feature from stored settings to a queued alert. One alert and one fence are
 * written into the Geofencing section, and the agent is given a device id but no connection. A
 * script apply then starts location watching. The test feeds GPS fixes through the shadow
 * LocationManager: first outside the fence until the agent has stored a last location, then
 * inside. It then reads the alert queue from GeofenceAlertStorage. The main looper is idled by
 * hand so work posted there, including the update interval, can run.
 */
package net.quaritor.mobicontrol.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.inject.Injector;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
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
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * "apply geofence" starts watching the stored fences on the device's location updates; a fix inside a fence
 * after one outside raises the enter alert, which is queued while the agent is offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class GeofenceFromStartTest {
    @Test
    public void enteringFenceQueuesAlertWhileOffline() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        AgentTestSupport.becomeDeviceOwner(app);
        // Both location permissions and an enabled GPS provider are set up before the apply, so
        // the agent can register for GPS updates.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final ShadowLocationManager locationManager = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // an enrolled agent that is not connected now
        injector.getInstance(ConnectionSettings.class).setDeviceId("device-1");
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // A1 is listed as current and in the first schedule slot; its rule names fence 1, the id
        // asserted at the end.
        put(settings, "CurrentAlerts", "A1");
        put(settings, "ScheduleAlerts0", "A1");
        // entry rule (event code 6) on fence 1
        put(settings, "A1", "6|1|enter.txt");
        put(settings, "F1", "43.0,-79.0,43.0,-78.9,43.1,-78.9,43.1,-79.0");

        assertEquals(ScriptResult.OK, injector.getInstance(ScriptExecutor.class).execute("apply geofence"));
        ShadowLooper.idleMainLooper();
        final GeofenceAlertStorage alerts = injector.getInstance(GeofenceAlertStorage.class);
        // One wall-clock base serves both fixes; the inside fix is stamped 1000 ms later, so it is
        // the newer one.
        final long now = System.currentTimeMillis();

        // The apply runs on the agent's pipeline: the fix outside is given until the processor has taken it.
        waitFor(() -> {
            // The same outside fix is re-sent on every poll, because a fix simulated before the
            // agent registers its listener reaches no one.
            locationManager.simulateLocation(location(42.5, -79.5, now));
            return settings.getValue(GeofenceAgentStorage.LAST_LOCATION_KEY).getString().isPresent();
        });
        // A first fix outside raises nothing; only the later move into the fence does.
        assertTrue(alerts.getAlerts().isEmpty());

        // GPS updates are asked for at most once a second
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // 43.05,-78.95 lies between the F1 values 43.0 and 43.1 and between -79.0 and -78.9,
        // whereas the first fix at 42.5,-79.5 lies below both ranges.
        locationManager.simulateLocation(location(43.05, -78.95, now + 1000));
        waitFor(() -> !alerts.getAlerts().isEmpty());
        final List<GeofenceAlert> queued = alerts.getAlerts();
        // Exactly one alert is expected: the outside fix added none, and without a connection
        // nothing takes the queued alert away.
        assertEquals(1, queued.size());
        assertEquals(McEvent.ENTERED_GEOFENCE, queued.get(0).getEvent());
        assertEquals(1, queued.get(0).getFenceId());
    }

    /**
     * Builds a GPS fix with 10 m accuracy; its time is the caller's wall-clock value, while
     * elapsed realtime is read now from the test clock.
     */
    private static android.location.Location location(final double latitude, final double longitude, final long time) {
        final android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void put(final SettingsStorage settings, final String key, final String value) {
        settings.setValue(StorageKey.forSectionAndKey("Geofencing", key), StorageValue.fromString(value));
    }
}
