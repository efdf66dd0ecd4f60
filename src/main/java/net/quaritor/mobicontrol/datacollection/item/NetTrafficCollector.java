/*
 * Base for traffic collectors that delegate to a process monitor. start begins monitoring for the
 * subclass's interface type. getCollectedData asks the monitor for usage of that type and wraps
 * the returned buffer as a net-traffic item. cleanup runs base cleanup, then stops the monitor.
 * Subclasses decide only the interface type, which is queried anew on every start and collection.
 */
package net.quaritor.mobicontrol.datacollection.item;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.Collector;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.datacollection.TransactionCollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.item.traffic.NetworkTrafficProcessMonitor;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkInterfaceType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects network traffic usage.
 */
public abstract class NetTrafficCollector extends Collector {

    private static final Logger LOGGER = LoggerFactory.getLogger(NetTrafficCollector.class);

    private final NetworkTrafficProcessMonitor processMonitor;

    /**
     * Package-private, so only classes in this package can extend it. It takes the transaction
     * variant of the schedule listener factory.
     */
    NetTrafficCollector(final NetworkTrafficProcessMonitor processMonitor,
					   final TransactionCollectionScheduleListenerFactory collectionScheduleListenerFactory) {
        super(collectionScheduleListenerFactory);

        this.processMonitor = processMonitor;
    }

    @Override
    public void start() {
        // The type is evaluated here and again at each collection. A subclass whose type varies
        // may collect for a type other than the one started.
        processMonitor.start(getNetworkType());
        LOGGER.debug("started");
    }

    @Override
    public void cleanup() {
        super.cleanup();
        LOGGER.debug("stopped");
        processMonitor.stop();
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        LOGGER.debug("data collected");
        // The monitor's buffer is passed through as returned; no timestamp is added here.
        SotiDataBuffer netTrafficDataBuffer = processMonitor.collectUsage(getNetworkType());
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_NET_TRAFFIC, netTrafficDataBuffer);
    }

    /**
     * Called at start and on every collection.
     */
    protected abstract NetworkInterfaceType getNetworkType();

}
