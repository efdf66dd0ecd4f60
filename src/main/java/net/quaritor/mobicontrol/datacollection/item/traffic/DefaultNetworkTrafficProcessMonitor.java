/*
 * Tracks per-app cellular data usage by taking snapshots of traffic counters while the device is
 * on mobile data, driven by network-change broadcasts and a service shutdown message. start
 * registers this object with the broadcast registrar and the message bus. The first handleIntent
 * on a cellular network takes a baseline snapshot and starts a two-minute timer that keeps
 * updating snapshots. Later broadcasts update snapshots or stop the timer as cellular or tethering
 * turns on or off. collectUsage serializes the stored data, and stop undoes registration, stops
 * the timer and clears storage; most entry points synchronize on this instance, which guards the
 * shared state.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkChangeBroadcastReceiverRegistrar;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkChangeListener;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkInterfaceType;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkTypeDetector;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.TemDataOperationsWrapper;
import net.quaritor.mobicontrol.datacollection.item.traffic.snapshot.CellularSnapshotDiff;
import net.quaritor.mobicontrol.datacollection.item.traffic.snapshot.SnapshotDiffBase;
import net.quaritor.mobicontrol.messagebus.ManualSubscription;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ManualSubscription
public class DefaultNetworkTrafficProcessMonitor implements NetworkTrafficProcessMonitor, NetworkChangeListener {

    /**
     * Timer period in milliseconds: 2 * 60000 = 120,000, or two minutes between snapshot updates.
     */
    private static final long TEM_COLLECTION_INTERNAL_FREQUENCY = 2 * 60000L;
    private static final Logger LOGGER = LoggerFactory
            .getLogger(DefaultNetworkTrafficProcessMonitor.class);

    private final NetworkChangeBroadcastReceiverRegistrar networkChangeBroadcastReceiverRegistrar;
    private final NetworkTypeDetector networkTypeDetector;

    private final MessageBus messageBus;
    private final CellularSnapshotDiff cellularSnapshotDiff;
    private final TemDataOperationsWrapper temDataOperationsWrapper;

    /**
     * Network type last stored by handleIntent; null means collection is not initialized, so the
     * next broadcast goes through initializeCollection instead of onNetworkChange.
     */
    private NetworkInterfaceType currentNetworkInterface;
    /**
     * Holds the snapshot timer while it runs; absent means there is no timer, which lets the
     * configure and stop methods be called repeatedly.
     */
    private Optional<ScheduledExecutorService> scheduledExecutorService;

    private boolean listenerRegistered;   // if true then all message bus listeners are registered

    @Inject
    DefaultNetworkTrafficProcessMonitor(NetworkChangeBroadcastReceiverRegistrar networkChangeBroadcastReceiverRegistrar,
        NetworkTypeDetector networkTypeDetector, MessageBus messageBus, TemDataOperationsWrapper temDataOperationsWrapper,
        CellularSnapshotDiff cellularSnapshotDiff) {

        this.scheduledExecutorService = Optional.absent();
        this.networkChangeBroadcastReceiverRegistrar = networkChangeBroadcastReceiverRegistrar;
        this.networkTypeDetector = networkTypeDetector;
        this.messageBus = messageBus;
        this.cellularSnapshotDiff = cellularSnapshotDiff;
        this.temDataOperationsWrapper = temDataOperationsWrapper;

        this.listenerRegistered = false;
    }

    @Override
    public final synchronized void start(final NetworkInterfaceType networkType) {
        // A second start without an intervening stop is rejected so listeners are not registered
        // twice; isTemCollectionActive reads the same flag.
        if (listenerRegistered) {
            LOGGER.error("Not expected state. Data Traffic Monitor should not be started twice or more");
            return;
        }

        LOGGER.debug("init and listenerRegistered: {}", listenerRegistered);
        doPreStartInitialization();
    }

    /**
     * Collection is not begun here: the interface is cleared so that the first network broadcast
     * decides, through handleIntent, whether to take a baseline.
     */
    protected void doPreStartInitialization() {
        setCurrentNetworkInterface(null); // start with empty collection. do not initialize on start
        registerReceiver();
        manualRegisterListeners();
    }

    protected void saveBaselineSnapshot() {
        getSnapshotDiffBase().updateSnapshots();
    }

    /**
     * Returns at once while a timer exists, so repeated cellular-on events leave a single
     * scheduled task.
     */
    protected synchronized void configureTimerToCollectDataUsageRegularly() {
        if (scheduledExecutorService.isPresent()) {
            return;
        }

        final Runnable temDataCollector = new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("collecting data usage from repeating runnable task");
                updateSnapshotWithLatestDataValues();
            }
        };

        // One thread runs the task with a fixed delay, so the first update comes one period after
        // scheduling and each later one a full period after the previous run ends, e.g. at 120 s,
        // then 120 s after that run finishes.
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        scheduledExecutorService = Optional.of(service);
        long internalCollectionPeriod = getInternalCollectionPeriod();
        service.scheduleWithFixedDelay(
                temDataCollector, internalCollectionPeriod, internalCollectionPeriod, TimeUnit.MILLISECONDS);
        LOGGER.debug("started internal data collection thread");
    }

    /**
     * shutdownNow interrupts a run in progress and drops the schedule; resetting to absent lets
     * configureTimerToCollectDataUsageRegularly create a fresh executor later.
     */
    protected synchronized void stopTimerToCollectDataUsage() {
        LOGGER.debug("stopping internal data collection thread");

        if (scheduledExecutorService.isPresent()) {
            scheduledExecutorService.get().shutdownNow();
            scheduledExecutorService = Optional.absent();
        }
    }

    @Override
    public final synchronized void stop() {
        LOGGER.debug("listenerRegistered: {}", listenerRegistered);

        manualUnRegisterListeners();
        stopTimerToCollectDataUsage();
        clearSnapshotStorage();
        doPostTemStop();
    }

    protected void doPostTemStop() {
        deregisterReceiver();
    }

    protected void registerReceiver() {
        networkChangeBroadcastReceiverRegistrar.registerReceiver(this);
    }

    protected void deregisterReceiver() {
        networkChangeBroadcastReceiverRegistrar.unregisterReceiver(this);
    }

    @Override
    public synchronized SotiDataBuffer collectUsage(final NetworkInterfaceType networkType) throws CollectorException {

        LOGGER.debug("collectUsage [{}]", networkType);
        return temDataOperationsWrapper.serializeTemData(networkType);
    }

    /**
     * Called from the timer thread and from subclass shutdown handling; synchronized keeps it from
     * interleaving with handleIntent or stop.
     */
    public synchronized void updateSnapshotWithLatestDataValues() {
        if (currentActiveNetworkIsCellular()) {
            getSnapshotDiffBase().updateSnapshots();
        }
    }

    /**
     * Reads the stored interface, so it expects currentNetworkInterface to have been set by
     * initializeCollection or onNetworkChange; subclasses may answer from other state.
     */
    protected boolean currentActiveNetworkIsCellular() {
        return currentNetworkInterface.isCellular();
    }

    @Override
    public final void receive(final Message msg) {
        LOGGER.debug("message: {}", msg.getDestination());

        if (msg.isSameDestination("net.quaritor.mobicontrol.service.shut_down")) {
            doHandleSystemShutDown();
        }
    }

    protected void doHandleSystemShutDown() {
        stopTimerToCollectDataUsage();
    }

    protected MessageBus getMessageBus() {
        return messageBus;
    }

    private synchronized void setCurrentNetworkInterface(final NetworkInterfaceType newNetworkInterface) {
        currentNetworkInterface = newNetworkInterface;
    }

    SnapshotDiffBase getSnapshotDiffBase() {
        return cellularSnapshotDiff;
    }

    /**
     * The flag makes registration once-only; getSubscribeMessages decides the destinations, which
     * in this class is only the service shutdown one.
     */
    private void manualRegisterListeners() {
        if (!listenerRegistered) {
            for (final String msg : getSubscribeMessages()) {
                getMessageBus().registerListener(msg, this);
            }

            listenerRegistered = true;
        }
    }

    /**
     * Unsubscribes from the same list used at registration, so an override of getSubscribeMessages
     * must return the same set each time.
     */
    private void manualUnRegisterListeners() {
        if (listenerRegistered) {
            for (final String msg : getSubscribeMessages()) {
                getMessageBus().unregisterListener(msg, this);
            }

            listenerRegistered = false;
        }
    }

    protected String[] getSubscribeMessages() {
        return new String[]{"net.quaritor.mobicontrol.service.shut_down"};
    }

    private void clearSnapshotStorage() {
        temDataOperationsWrapper.clearTemData();
    }

    synchronized boolean isTemCollectionActive() {
        return listenerRegistered;
    }

    @Override
    public synchronized void handleIntent(final TemNetworkInfo netInfo) {
        NetworkInterfaceType newNetworkType = networkTypeDetector.detectNetworkType();

        LOGGER.debug("curNet: {}; newNet: {}", currentNetworkInterface, newNetworkType);

        if (currentNetworkInterface == null) {
            initializeCollection(newNetworkType);
            return;
        }

        onNetworkChange(netInfo, newNetworkType);
    }

    private void initializeCollection(NetworkInterfaceType newNetworkType) {
        // Only a cellular network starts collection; a first broadcast on a non-cellular network
        // leaves currentNetworkInterface null, so the next broadcast tries initialization again.
        if (newNetworkType.isCellular()) {
            LOGGER.debug("Initialize TEM collection: {}", newNetworkType);
            saveBaselineSnapshot();
            configureTimerToCollectDataUsageRegularly();
            setCurrentNetworkInterface(newNetworkType);
        } else {
            LOGGER.debug("Don't initialize TEM as current network type is {}", newNetworkType);
        }
    }

    private void onNetworkChange(final TemNetworkInfo netInfo, NetworkInterfaceType newNetworkType) {
        LOGGER.debug(netInfo.toString());

        // Only the first matching transition is handled, checked in this order: cellular on,
        // cellular off, tethering on, tethering off.
        if (netInfo.isCellularTurningOn()) {
            updateSnapshotWhenCellularTurnsOn();
            configureTimerToCollectDataUsageRegularly();
            LOGGER.debug("mobile turned on, starting internal collection thread");
        } else if (netInfo.isCellularTurningOff()) {
            handleCellularDisconnected();
            stopTimerToCollectDataUsage();
            setCurrentNetworkInterface(null);
            LOGGER.debug("mobile turned off, stopping internal collection thread");
        } else if (netInfo.isTetheringTurningOn()) {
            handleTetheringConnected();
        } else if (netInfo.isTetheringTurningOff()) {
            handleTetheringDisconnected();
        }

        // Runs after every branch, so the stored interface becomes the freshly detected type,
        // including after the cellular-off branch cleared it.
        setCurrentNetworkInterface(newNetworkType);
    }

    /**
     * No-op hook here; GenericNetworkTrafficProcessMonitor overrides it and the tethering hook to
     * compute a diff on disconnect.
     */
    protected void handleCellularDisconnected() {
        LOGGER.debug("don't calculate data when cellular is disconnected");
    }

    private void handleTetheringConnected() {
        LOGGER.debug("tethering turned on. Calculating diff");
        getSnapshotDiffBase().updateSnapshots();
    }

    protected void handleTetheringDisconnected() {
        LOGGER.debug("don't calculate data when tethering is disconnected");
    }

    protected void updateSnapshotWhenCellularTurnsOn() {
        LOGGER.debug("cellular turned on. Calculating diff");
        getSnapshotDiffBase().updateSnapshots();
    }

    /**
     * Public and non-final so the period can be overridden; it is read once, when the timer is
     * created.
     */
    public long getInternalCollectionPeriod() {
        return TEM_COLLECTION_INTERNAL_FREQUENCY;
    }
}
