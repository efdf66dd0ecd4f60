package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.datacollection.CollectedItem;
import net.quaritor.mobicontrol.datacollection.Collector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This factory class is responsible for obtaining {@link Collector} instances by item id.
 */
public class CollectorFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(CollectorFactory.class);

    private final Map<Integer, Provider<Collector>> collectors;
    private final Collector nullCollector;
    private final Provider<CustomDataCollector> customDataCollectorProvider;

    @Inject
    public CollectorFactory(Map<Integer, Provider<Collector>> collectors, NullCollector nullCollector, Provider<CustomDataCollector> customDataCollectorProvider) {
        this.collectors = collectors;
        this.nullCollector = nullCollector;
        this.customDataCollectorProvider = customDataCollectorProvider;
    }

    /**
     * Finds collector for the {@link CollectedItem}.
     *
     * @param collectedItem the collected item to search collector for.
     * @return collector
     */
    public Collector create(CollectedItem collectedItem) {
        final int itemId = collectedItem.getId();
        LOGGER.debug("begin - itemId: {}", itemId);

        final Collector collector = getCollectorForId(itemId);

        // NullCollector is one shared instance, so each unmapped id replaces the item it holds.
        collector.setCollectedItem(collectedItem);

        LOGGER.debug("end - collector: {}", collector);
        return collector;
    }

    private Collector getCollectorForId(int itemId) {
        // The custom check runs first, so any positive id gets a CustomDataCollector even if the
        // map has a provider for it.
        if (isCustomDataItem(itemId)) {
            return customDataCollectorProvider.get();
        } else if (collectors.containsKey(Integer.valueOf(itemId))) {
            return collectors.get(Integer.valueOf(itemId)).get();
        } else {
            // Ids that are neither positive nor mapped, including 0, all fall back to this
            // collector.
            return nullCollector;
        }
    }

    /**
     * CustomData collection items ids are positive. Negative values are used by system collectors.
     */
    public static boolean isCustomDataItem(int id) {
        // Zero does not count as a custom item.
        return id > 0;
    }

}
