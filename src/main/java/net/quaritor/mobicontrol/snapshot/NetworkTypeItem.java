/*
 * Writes the network connection type as an integer under "ConnStat" into the key/value snapshot.
 * It lacks SnapshotNameValuePair, so the JSON snapshot leaves it out.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Network connection type item.
 */
public class NetworkTypeItem extends SnapshotItem {
	private static final String NAME = "ConnStat";

    private final NetworkInfo netInfo;

    @Inject
	public NetworkTypeItem(final NetworkInfo netInfo) {
		this.netInfo = netInfo;
	}

	@Override
	public void add(final KeyValueString kvs) {
        // The raw code from NetworkInfo is written unchanged, with no mapping to a name.
        kvs.addInt(NAME, netInfo.getConnectionType());
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
