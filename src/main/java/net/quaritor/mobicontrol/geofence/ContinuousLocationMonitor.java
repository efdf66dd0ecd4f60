/*
 * Registers one Android location listener for GPS and network updates and removes it again. start
 * stops any earlier registration first and then requests both providers. start and stop are
 * synchronized on the instance and share the locationListener field. Each fix is wrapped into the
 * agent's LocationEvent and handed to the caller's LbsListener.
 */
package net.quaritor.mobicontrol.geofence;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.location.AndroidLocation;
import net.quaritor.mobicontrol.location.LbsListener;
import net.quaritor.mobicontrol.location.LocationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Continuous location updates from {@link LocationManager} for the continuous geofence schedule: GPS and
 * network providers, each with the minimum time and distance of the geofence agent settings.
 */
public class ContinuousLocationMonitor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContinuousLocationMonitor.class);

    private final Context context;
    private final GeofenceAgentStorage agentStorage;
    /**
     * The listener currently registered with LocationManager, or null. The same object must be
     * passed to removeUpdates to unregister it.
     */
    private LocationListener locationListener;

    @Inject
    public ContinuousLocationMonitor(final Context context, final GeofenceAgentStorage agentStorage) {
        this.context = context;
        this.agentStorage = agentStorage;
    }

    public synchronized void start(final LbsListener listener) {
        stop();
        final LocationManager manager = getLocationManager();
        if (manager == null) {
            LOGGER.warn("No location service");
            return;
        }
        // Set before the requests because request() registers this field; both providers share
        // this one listener.
        locationListener = location -> listener.onLocation(new LocationEvent(new AndroidLocation(location)));
        request(manager, LocationManager.GPS_PROVIDER, agentStorage.getMinTimeForGpsUpdates(),
                agentStorage.getMinDistanceForGpsUpdates());
        request(manager, LocationManager.NETWORK_PROVIDER, agentStorage.getMinTimeForNetworkUpdates(),
                agentStorage.getMinDistanceForNetworkUpdates());
    }

    public synchronized void stop() {
        final LocationManager manager = getLocationManager();
        if (locationListener != null && manager != null) {
            manager.removeUpdates(locationListener);
        }
        locationListener = null;
    }

    private void request(final LocationManager manager, final String provider, final long minTime, final float minDistance) {
        try {
            // Providers the device lacks are skipped without error, so a device without GPS still
            // gets network updates.
            if (manager.getAllProviders().contains(provider)) {
                // Callbacks run on the main looper, whatever thread called start.
                manager.requestLocationUpdates(provider, minTime, minDistance, locationListener, Looper.getMainLooper());
                LOGGER.debug("Updates from {} every {} ms / {} m", provider, minTime, minDistance);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing location permission or a rejected provider is only logged, and the other
            // provider's request still runs.
            LOGGER.warn("No location updates from {}: {}", provider, e.getMessage());
        }
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
