/*
 * Writes the processor type from HardwareInfo, turned into text, under "ProcessorType" into the
 * key/value snapshot only.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Processor type item.
 */
public class ProcessorType extends SnapshotItem {
	private static final String NAME = "ProcessorType";

    private final HardwareInfo hwInfo;

    @Inject
	public ProcessorType(final HardwareInfo hwInfo) {
		this.hwInfo = hwInfo;
	}

	@Override
	public void add(final KeyValueString kvs) {
        // String.valueOf gives the text form of the type, and it is written with no empty check,
        // unlike ProcessorName.
        kvs.addString(NAME, String.valueOf(hwInfo.getProcessorType()));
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
