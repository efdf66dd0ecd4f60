/*
 * Turns the stored geofence policy into location monitoring and feeds accepted fixes to the fence
 * handler. doApply tears down earlier monitoring, then starts the continuous monitor and gives
 * each periodic schedule that has fences a scheduler entry with a one-shot locator. Fixes from
 * both paths pass through onLocation. onLocation, doApply and doWipe are synchronized on the
 * instance and share fencesBySchedule, clients and bestLocation, so a fix arriving during a
 * reapply sees either the old fence map or the new one.
 */
package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.location.LbsProvider;
import net.quaritor.mobicontrol.location.LocationEvent;
import net.quaritor.mobicontrol.location.OneShotLbsProviderClient;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseAdminFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The geofence processor: applies the stored Geofencing policy. The rules of the continuous schedule
 * (index 0) are checked on every location update; the rules of each periodic schedule on a single fix
 * asked for when the schedule fires. Each accepted fix goes to the {@link FenceHandler} with the fences of
 * those rules and becomes the last known position.
 */
@Subscriber
public class GeofenceProcessor extends BaseAdminFeatureProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeofenceProcessor.class);
    private static final long LOCATE_TIMEOUT = TimeUnit.MINUTES.toMillis(1);

    private final GeofencePolicyStorage policyStorage;
    private final GeofenceAgentStorage agentStorage;
    private final FenceHandler fenceHandler;
    private final ContinuousLocationMonitor continuousMonitor;
    private final Scheduler scheduler;
    private final LbsProvider lbsProvider;
    private final ScheduledExecutorService executor;
    /**
     * Fences per schedule index. onLocation drops fixes for indices not present here, such as a
     * late fix from a schedule removed by the last apply or wipe.
     */
    private final Map<Integer, List<Fence>> fencesBySchedule = new HashMap<>();
    /**
     * One-shot locators of the periodic schedules, kept so that stopMonitoring can cancel them.
     */
    private final List<OneShotLbsProviderClient> clients = new ArrayList<>();
    /**
     * Last accepted fix, shared by all schedules; isBetterLocation compares every new fix with it.
     * Only wipe resets it, so it survives a reapply.
     */
    private Location bestLocation;

    @Inject
    public GeofenceProcessor(final AdminContext adminContext,
                             final ExecutionPipeline executionPipeline,
                             final GeofencePolicyStorage policyStorage,
                             final FenceHandler fenceHandler,
                             final ContinuousLocationMonitor continuousMonitor,
                             final Scheduler scheduler,
                             final LbsProvider lbsProvider,
                             final ScheduledExecutorService executor) {
        super(adminContext, executionPipeline);
        this.policyStorage = policyStorage;
        this.agentStorage = policyStorage.getAgentStorage();
        this.fenceHandler = fenceHandler;
        this.continuousMonitor = continuousMonitor;
        this.scheduler = scheduler;
        this.lbsProvider = lbsProvider;
        this.executor = executor;
    }

    /**
     * Re-applies the stored policy once the agent has started, so monitoring is rebuilt from
     * storage.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void agentStart() throws FeatureProcessorException {
        apply();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void agentWipe() throws FeatureProcessorException {
        wipe();
    }

    @Override
    protected synchronized void doApply() throws FeatureProcessorException {
        // Stopping first makes apply a replace rather than an add: without it, old scheduler
        // entries, clients and the continuous listener would keep running beside the new ones. An
        // unconfigured policy therefore leaves nothing monitored.
        stopMonitoring();
        if (!policyStorage.isGeofenceConfigured()) {
            LOGGER.debug("Geofence policy is not configured");
            return;
        }
        final List<Fence> continuousFences = policyStorage.getAttachedFencesFromRules(
                policyStorage.getGeofenceRulesForScheduleIdx(GeofenceConstants.CONTINUOUS_SCHEDULE_IDX));
        if (!continuousFences.isEmpty()) {
            fencesBySchedule.put(GeofenceConstants.CONTINUOUS_SCHEDULE_IDX, continuousFences);
            // Location callbacks arrive on the main looper. The work is posted to the executor,
            // where onLocation waits for this lock.
            continuousMonitor.start(event -> executor.execute(
                    () -> onLocation(GeofenceConstants.CONTINUOUS_SCHEDULE_IDX, event)));
        }
        for (final GeofencePeriodicSchedule schedule : policyStorage.getGeofencePeriodicSchedules()) {
            final int idx = schedule.getIdx();
            final List<Fence> fences = policyStorage.getAttachedFencesFromRules(policyStorage.getGeofenceRulesForScheduleIdx(idx));
            // Schedules whose rules attach no fences get neither a client nor a scheduler entry.
            if (fences.isEmpty()) {
                continue;
            }
            fencesBySchedule.put(idx, fences);
            // idx is captured per iteration, so each client reports its fix under its own schedule
            // index.
            final OneShotLbsProviderClient client = new OneShotLbsProviderClient(lbsProvider, executor, event -> onLocation(idx, event));
            clients.add(client);
            scheduler.add(schedule, new ScheduleListener() {
                @Override
                public void onSchedule() {
                    client.locate(LOCATE_TIMEOUT);
                }

                @Override
                public void onRemove() {
                    client.cancel();
                }
            });
        }
        LOGGER.info("Geofence schedules monitored: {}", fencesBySchedule.keySet());
    }

    @Override
    protected synchronized void doWipe() throws FeatureProcessorException {
        stopMonitoring();
        policyStorage.clean();
        agentStorage.resetLastPosition();
        bestLocation = null;
    }

    @Override
    protected void doRollback() {
        // nothing is applied that needs to be undone
    }

    /**
     * Undoes everything doApply sets up. Only the synchronized doApply and doWipe call it, which
     * guards the shared fields touched here.
     */
    private void stopMonitoring() {
        continuousMonitor.stop();
        scheduler.removeSchedulesStartsWith(GeofencePolicyStorage.SCHEDULE_KEY_NAME);
        for (final OneShotLbsProviderClient client : clients) {
            client.cancel();
        }
        clients.clear();
        fencesBySchedule.clear();
    }

    private synchronized void onLocation(final int scheduleIdx, final LocationEvent event) {
        final Location location = event == null ? null : event.getLocation();
        final List<Fence> fences = fencesBySchedule.get(scheduleIdx);
        // A null event, an event without a fix, or a schedule index that is no longer mapped ends
        // here.
        if (location == null || fences == null) {
            LOGGER.debug("No location for geofence schedule {}", scheduleIdx);
            return;
        }
        // A fix whose accuracy value exceeds the configured threshold is dropped before it can
        // become bestLocation.
        if (location.getAccuracy() > agentStorage.getAccuracyThreshold()) {
            LOGGER.debug("Location accuracy {} m is over the threshold, ignored", location.getAccuracy());
            return;
        }
        if (!isBetterLocation(location)) {
            LOGGER.debug("Location is not better than the last one, ignored");
            return;
        }
        // Only accepted fixes update bestLocation, reach the fence handler and are stored as the
        // last position, in that order.
        bestLocation = location;
        fenceHandler.handleLocationChangeForFences(location, fences);
        agentStorage.setLastPosition(Geolocation.fromNative(location));
    }

    /**
     * A fix much newer than the last one (by the significant time delta) is taken, a much older one is
     * not; in between it must be more accurate by the minimum improvement, or newer and as accurate.
     */
    private boolean isBetterLocation(final Location location) {
        if (bestLocation == null) {
            return true;
        }
        final long timeDelta = location.getTime() - bestLocation.getTime();
        final long significantTimeDelta = agentStorage.getSignificantTimeDelta();
        // timeDelta is new minus last, in the fixes' time units. With a delta setting of 120000, a
        // fix 130000 newer wins outright and one 130000 older loses, whatever their accuracy.
        if (timeDelta > significantTimeDelta) {
            return true;
        }
        if (timeDelta < -significantTimeDelta) {
            return false;
        }
        // A smaller accuracy value is better, so improvement is positive for a tighter fix. With a
        // 10 m minimum change: last fix 30 m, a newer 25 m fix gives 5, which is not over 10, but
        // it is newer and not worse, so it is accepted; an older 15 m fix gives 15 and is accepted
        // despite its age.
        final double improvement = bestLocation.getAccuracy() - location.getAccuracy();
        return improvement > agentStorage.getMinimumAccuracyChange() || (timeDelta > 0 && improvement >= 0);
    }
}
