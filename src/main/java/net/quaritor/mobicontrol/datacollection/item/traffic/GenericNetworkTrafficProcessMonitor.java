/*
 * Variant of the default monitor that stores snapshots with refresh on baseline and on
 * cellular-on, and computes diffs with updateSnapshots when cellular or tethering goes off. On
 * service shutdown it takes a final snapshot before the timer is stopped. It decides whether a
 * cellular-type network is active from its injected TemNetworkInfo rather than from the stored
 * interface.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkChangeBroadcastReceiverRegistrar;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkTypeDetector;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.TemDataOperationsWrapper;
import net.quaritor.mobicontrol.datacollection.item.traffic.snapshot.CellularSnapshotDiff;
import net.quaritor.mobicontrol.messagebus.ManualSubscription;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ManualSubscription
public class GenericNetworkTrafficProcessMonitor extends DefaultNetworkTrafficProcessMonitor {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericNetworkTrafficProcessMonitor.class);

    private final TemNetworkInfo temNetworkInfo;

    @Inject
    public GenericNetworkTrafficProcessMonitor(TemNetworkInfo temNetworkInfo,
            NetworkChangeBroadcastReceiverRegistrar networkChangeBroadcastReceiverRegistrar, NetworkTypeDetector networkTypeDetector,
            MessageBus messageBus, TemDataOperationsWrapper temDataOperationsWrapper,
            CellularSnapshotDiff cellularSnapshotDiff) {

        super(networkChangeBroadcastReceiverRegistrar, networkTypeDetector, messageBus,
                temDataOperationsWrapper, cellularSnapshotDiff);

        this.temNetworkInfo = temNetworkInfo;
    }

    @Override
    protected void saveBaselineSnapshot() {
        getSnapshotDiffBase().refresh();
    }

    @Override
    protected boolean currentActiveNetworkIsCellular() {
        return temNetworkInfo.isCellularTurningOn() || temNetworkInfo.isTetheringTurningOn();
    }

    @Override
    protected void updateSnapshotWhenCellularTurnsOn() {
        LOGGER.debug("cellular turned on, storing latest snapshot");
        getSnapshotDiffBase().refresh();
    }

    @Override
    protected void doHandleSystemShutDown() {
        LOGGER.debug("tried to store latest snapshot before device shuts down");
        updateSnapshotWithLatestDataValues();
        super.doHandleSystemShutDown();
    }

    @Override
    protected void handleCellularDisconnected() {
        LOGGER.debug("calculating diff on snapshot");
        getSnapshotDiffBase().updateSnapshots();
    }

    @Override
    protected void handleTetheringDisconnected() {
        LOGGER.debug("tethering turned off, calculating diff");
        getSnapshotDiffBase().updateSnapshots();
    }

}
