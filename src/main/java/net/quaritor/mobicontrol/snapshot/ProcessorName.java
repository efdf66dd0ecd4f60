/*
 * Writes the processor name from HardwareInfo under "Processor" into the key/value snapshot, but
 * only when the name is not empty. The JSON snapshot skips it because it has no
 * SnapshotNameValuePair value.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Processor name item.
 */
public class ProcessorName extends SnapshotItem {
    private static final String NAME = "Processor";

    private final HardwareInfo hwInfo;

    @Inject
	public ProcessorName(final HardwareInfo hwInfo) {
		this.hwInfo = hwInfo;
	}

	@Override
	public void add(final KeyValueString kvs) {
        final String processor = hwInfo.getProcessorName();

        // An empty name leaves no "Processor" entry at all, rather than an entry with an empty
        // value.
        if (!StringUtils.isEmpty(processor)) {
            kvs.addString(NAME, processor);
        }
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
