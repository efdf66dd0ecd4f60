/*
 * Writes the free internal storage as a long under "FreeSpace" into the key/value snapshot. It
 * does not implement SnapshotNameValuePair, so the JSON snapshot logs it and skips it.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfoFactory;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Free storage in internal storage.
 */
public class InternalStorageFree extends SnapshotItem {
	private static final String NAME = "FreeSpace";

	private final MemoryInfoFactory memoryInfoFactory;

	@Inject
	public InternalStorageFree(final MemoryInfoFactory memoryInfoFactory) {
		this.memoryInfoFactory = memoryInfoFactory;
	}

	@Override
	public void add(final KeyValueString kvs) {
		// The factory is asked on every add instead of a reading being cached in a field.
		kvs.addLong(NAME, memoryInfoFactory.get().getInternalStorageFree());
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
