/*
 * Evaluates geofences for each new device location. For every fence outside its cooldown, it gets
 * the fence's state for the point. When enough consecutive points confirm an enter or exit, it
 * posts a geofence change event on the message bus, reports matching rules to the server and
 * queues their scripts. Queued scripts start asynchronously only after every fence in the list has
 * been handled.
 */
package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FenceHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(FenceHandler.class);
	/**
	 * Script names gathered from matching rules during one call, drained by runQueuedScripts.
	 */
	private final List<String> queuedScripts = new ArrayList<String>();
	private final ScriptFileExecutor scriptFileExecutor;
	private final MessageBus messageBus;
	private final Environment environment;
    private final GeofenceEventNotifier dsEventNotifier;

    @Inject
    public FenceHandler(ScriptFileExecutor scriptFileExecutor,
                        MessageBus messageBus,
                        Environment environment,
                        GeofenceEventNotifier dsEventNotifier) {
        this.scriptFileExecutor = scriptFileExecutor;
        this.messageBus = messageBus;
        this.environment = environment;
        this.dsEventNotifier = dsEventNotifier;
    }

	/**
	 * A null location or list only logs an error; otherwise every fence is handled before the
	 * queued scripts start.
	 */
	public synchronized void handleLocationChangeForFences(Location newLocation, List<Fence> fences) {
		if (fences == null || newLocation == null) {
			LOGGER.error("newLocation = {}, fences = {}, skipping handling of GeoFences", newLocation, fences);
		} else {
			for (Fence fence : fences) {
				handleLocationChangeForFence(newLocation, fence);
			}
			runQueuedScripts();
        }
    }

	private void handleLocationChangeForFence(Location newLocation, Fence fence) {
		if (fence == null) {
			LOGGER.error("Got null fence! Skipping to allow processing of other fences.");
			return;
		}

		// During cooldown the point is dropped entirely, and the fence's last position and
		// counters stay unchanged.
		if (!fence.isCooldownActive()) {
			fence.deleteLastPositionDuringCooldownIfNeeded();

			int result = fence.checkDeviceLocationUpdate(newLocation);
			if (fence.shouldTriggerAlert(result)) {
				fence.freezeLastPositionDuringCooldown(newLocation);

				// Read before onAlertTriggered, which resets the pending type to UNKNOWN.
				int alertType = fence.getPendingFenceAlertType();
				notifyListeners(fence.getId(), alertType);
				processAttachedRules(newLocation, fence, Fence.EXIT == alertType);
				fence.onAlertTriggered();
			}
		}
	}

	private void runQueuedScripts() {
		if(!queuedScripts.isEmpty()) {
            // Copying and then clearing leaves the shared queue empty before any script starts.
            List<String> scripts = new ArrayList<String>(queuedScripts);
            queuedScripts.clear();
            for(String scriptName : scripts) {
                scriptFileExecutor.executeAsyncFromScriptFolder(environment.getRealPath(scriptName));
            }
		}
	}

	private void notifyListeners(int id, int alertType) {
		messageBus.sendMessageSilently(GeofenceMessages.createGeofenceChangeEvent(id, alertType));
	}
	
	private void processAttachedRules(Location newLocation, Fence fence, boolean onExit) {
		for (GeofenceRule fenceRule : fence.getRules()) {
			// EXIT alerts select rules flagged for exit; any other alert type selects the rest.
			if (fenceRule.isEventOnExit() == onExit) {
                queuedScripts.add(fenceRule.getScriptFileName());
                notifyDs(Geolocation.fromNative(newLocation), fenceRule);
            }
        }
    }

    private void notifyDs(Geolocation newLocation, GeofenceRule fenceRule) {
        GeofenceAlert geofenceAlert = GeofenceAlert.fromLocationAndRule(newLocation, fenceRule);
        LOGGER.debug("NotifyDs with alert. FenceId={}, McEvent type={}, Lat={}, Long={}, rule={}",
                geofenceAlert.getFenceId(),
                geofenceAlert.getEvent(),
                geofenceAlert.getLatitude(),
                geofenceAlert.getLongitude(), fenceRule);
        dsEventNotifier.notifyServer(geofenceAlert);
    }

}
