/*
 * Adds custom data to the device snapshot under the key CustomData. add reads every entry from
 * CustomDataManager, writes each name and value into a nested KeyValueString, then stores that
 * nested string, serialized, as a single value in the outer snapshot.
 */
package net.quaritor.mobicontrol.customdata;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomDataSnapshotItem extends SnapshotItem {
    private static final String NAME = "CustomData";
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomDataSnapshotItem.class);

    private final CustomDataManager customDataManager;

    @Inject
    CustomDataSnapshotItem(CustomDataManager customDataManager) {
        this.customDataManager = customDataManager;
    }

    @Override
    public void add(KeyValueString keyValueString) throws SnapshotItemException {
        List<CustomData> customDataList = customDataManager.readAll();
        KeyValueString customDataKeyValueString = new KeyValueString();
        for (CustomData customData : customDataList) {
            customDataKeyValueString.addString(customData.getName(), customData.getValue());
            LOGGER.debug("[CustomData][Snapshot]{}{}", customData.getName(), customData.getValue());
        }
        // The CustomData key is added even when the list is empty, holding the serialization of an
        // empty nested KeyValueString.
        keyValueString.addString(NAME, customDataKeyValueString.serialize());
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Returning true includes this item in partial snapshots as well as full ones.
     */
    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
