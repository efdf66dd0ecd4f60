/*
 * Writes the total internal storage as a long under "TotalSpace" into the key/value snapshot. It
 * does not implement SnapshotNameValuePair, so the JSON snapshot logs it and skips it.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfoFactory;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Total internal storage.
 */
public class InternalStorageTotal extends SnapshotItem {
	private static final String NAME = "TotalSpace";

	private final MemoryInfoFactory memoryInfoFactory;

	@Inject
	public InternalStorageTotal(final MemoryInfoFactory memoryInfoFactory) {
		this.memoryInfoFactory = memoryInfoFactory;
	}

	@Override
	public void add(final KeyValueString kvs) {
		// The factory is asked on every add instead of a reading being cached in a field.
		kvs.addLong(NAME, memoryInfoFactory.get().getInternalStorageTotal());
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
