/*
 * Reports the device's IPv4 address, IPv6 address and address type from NetworkInfo. getValue
 * packs them into a SnapshotNetworkInfo whose fields serialize as "IP", "IPV6" and "IPTYPE", so
 * the JSON snapshot nests them under "IP_AND_IPTYPE". add writes the same three keys flat into a
 * key/value string and skips empty ones. It is included in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.gson.annotations.SerializedName;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Network information item provides information of device IP address and network type.
 */
public class NetworkInfoItem extends SnapshotItem implements SnapshotNameValuePair<NetworkInfoItem.SnapshotNetworkInfo> {
	private final NetworkInfo netInfo;

	@Inject
	public NetworkInfoItem(final NetworkInfo netInfo) {
		this.netInfo = netInfo;
	}

	@Override
	public void add(final KeyValueString kvs) {
		final Optional<SnapshotNetworkInfo> value = getValue();

		if (value.isPresent()) {
			final SnapshotNetworkInfo networkInfo = value.get();

			// Each part goes through addItem, so an empty part is skipped rather than written as
			// an empty key.
			addItem(kvs, "IP", networkInfo.getIpV4Address());

			String ipv6 = networkInfo.getIpV6Address();
			if (!StringUtils.isEmpty(ipv6)) {
				addItem(kvs, "IPV6", ipv6);
			}

			addItem(kvs, "IPTYPE", networkInfo.getIpAddressType());
		}
	}

	/**
	 * Writes the key with its address only when the address is not empty; all three entries share
	 * this check.
	 */
	private static void addItem(final KeyValueString kvs,
								final String key,
								final String address) {
		if (!StringUtils.isEmpty(address)) {
			kvs.addString(key, address);
		}
	}

	@Override
	public String getName() {
		return "IP_AND_IPTYPE";
	}

	@Override
	public Optional<SnapshotNetworkInfo> getValue() {
		// Index 0 supplies the IPv4 field and index 1 the IPv6 field, matching the constructor's
		// parameter order; the type is turned into its text form with String.valueOf.
		return Optional.of(new SnapshotNetworkInfo(netInfo.getIpAddress(0),
				netInfo.getIpAddress(1),
				String.valueOf(netInfo.getIpAddressType())));
	}

    @Override
    public Set<String> getKeys() {
        // These are the same three keys that add writes and that SnapshotNetworkInfo serializes
        // to.
        return ImmutableSet.of("IP", "IPV6", "IPTYPE");
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    /**
     * This is the class for the value stored in the snapshot.
     */
	public static final class SnapshotNetworkInfo {
		/**
		 * The SerializedName values set the JSON keys, so renaming these fields does not change
		 * the snapshot output.
		 */
		@SerializedName("IP")
		private final String ipV4Address;
		@SerializedName("IPV6")
		private final String ipV6Address;
		@SerializedName("IPTYPE")
		private final String ipAddressType;

		SnapshotNetworkInfo(final String ipV4Address, final String ipV6Address, final String ipAddressType) {
			this.ipV4Address = ipV4Address;
			this.ipV6Address = ipV6Address;
			this.ipAddressType = ipAddressType;
		}

		public String getIpV4Address() {
			return ipV4Address;
		}

		public String getIpV6Address() {
			return ipV6Address;
		}

		public String getIpAddressType() {
			return ipAddressType;
		}

		/**
		 * Equality and the hash code cover all three fields, and Guava's Objects.equal treats two
		 * nulls as equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			SnapshotNetworkInfo that = (SnapshotNetworkInfo) o;
			return Objects.equal(ipV4Address, that.ipV4Address) &&
					Objects.equal(ipV6Address, that.ipV6Address) &&
					Objects.equal(ipAddressType, that.ipAddressType);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(ipV4Address, ipV6Address, ipAddressType);
		}
	}
}
