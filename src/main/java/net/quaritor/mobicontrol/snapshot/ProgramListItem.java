/*
 * Reports the device's installed applications as one snapshot entry under the key "Programs".
 * add() takes the application list from the injected collector and numbers each entry. It packs
 * the numbered entries into one piped string, which becomes the value of that single key. It is
 * left out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.Set;

import net.quaritor.mobicontrol.appcontrol.ApplicationListCollector;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgramListItem extends SnapshotItem {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProgramListItem.class);

    private static final String NAME = "ProgramListItem";
	private static final String PROGRAM_KEY = "Programs";
	private static final String SN_PROGRAM = "program";

	private final ApplicationListCollector appCollector;

    @Inject
	public ProgramListItem(ApplicationListCollector appCollector) {
		this.appCollector = appCollector;
	}

	@Override
	public void add(KeyValueString keyValues) {
		fillApplications(keyValues);
	}

	private void fillApplications(KeyValueString keyValues) {
		KeyValueString programs = new KeyValueString();

		// Each entry gets its own key, so three applications become program0, program1 and
		// program2, each with its value wrapped in double quotes.
		int index = 0;
		for (String application : appCollector.getInstalledApplicationsInfo()) {
			programs.addString(SN_PROGRAM + index, "\"" + application + "\"");
			index++;
		}

		// If the collector returns no applications, the piped string is empty, so an error is
		// logged and the Programs key is not added at all.
		String programList = programs.asPipedString();
		if (StringUtils.isEmpty(programList)) {
			LOGGER.error("Installed Program list is empty!");
		} else {
			keyValues.addString(PROGRAM_KEY, programList);
		}
	}

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The key ("Programs") differs from getName(), so the key-based retriever finds this item by
     * that key.
     */
    @Override
    public Set<String> getKeys() {
        return Collections.singleton(PROGRAM_KEY);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
