package net.quaritor.mobicontrol.datacollection.item.traffic.normalizer;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficSnapshotV;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.ValRxTx;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.AppInfoHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Normalizes collected rx and tx data by using the application id as key.
 * Traffic of uids mapping to the same application id is summed up.
 */
public class NetworkTrafficNormalizer {

    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkTrafficNormalizer.class);

    protected final AppInfoHelper appInfoHelper;

    @Inject
    public NetworkTrafficNormalizer(AppInfoHelper appInfoHelper) {
        this.appInfoHelper = appInfoHelper;
    }

    /**
     * Builds a report keyed by application id. Entries whose total is zero or less are dropped, so
     * an empty snapshot, or one with no traffic, gives an empty map. Uids that map to the same id
     * are merged with ValRxTx.add into one entry.
     */
    public Map<String, ValRxTx> normalizeCollectedData(final TrafficSnapshotV snapshot) {
        // first build report directly from collected data
        final Map<String, ValRxTx> result = new HashMap<>(snapshot.getResults().size());
        for (final Map.Entry<Integer, ValRxTx> entry : snapshot.getResults().entrySet()) {
            final int uid = entry.getKey();
            ValRxTx rxTx = entry.getValue();
            if (rxTx.total() > 0) {
                final String id = mapUidToReportEntry(uid);
                LOGGER.debug("App {}, id {}: [{}][{}]", id, uid, rxTx.rx(), rxTx.tx());
                if (result.containsKey(id)) {
                    // add to existing value
                    rxTx = rxTx.add(result.get(id));
                }
                result.put(id, rxTx);
            }
        }


        return result;
    }

    /**
     * Subclasses may override this to change how uids are grouped into report entries.
     */
    protected String mapUidToReportEntry(final Integer uid) {
        return appInfoHelper.getApplicationId(uid);
    }
}
