/*
 * Reports the device's network MAC address under "MAC". Both add and getValue query NetworkInfo
 * afresh and treat an empty address as missing: add writes nothing, and getValue returns absent so
 * the JSON snapshot skips the key.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * MAC address item.
 */
public class MacAddress extends SnapshotItem implements SnapshotNameValuePair<String> {
    private final NetworkInfo networkInfo;

    @Inject
	public MacAddress(final NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
	}

	@Override
	public void add(final KeyValueString kvs) {
        final String mac = networkInfo.getNetworkMacAddress();
		if (!StringUtils.isEmpty(mac)) {
			kvs.addString(getName(), mac);
		}
	}

	@Override
	public String getName() {
		return "MAC";
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}

	@Override
	public Optional<String> getValue() {
		String networkMacAddress = networkInfo.getNetworkMacAddress();
		// Returns absent rather than an empty string, so JsonSnapshotObject leaves "MAC" out
		// instead of writing "".
		if (StringUtils.isEmpty(networkMacAddress)) {
			return Optional.absent();
		}
		return Optional.of(networkMacAddress);
	}
}
