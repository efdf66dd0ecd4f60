/*
 * Collects a custom data item as a string. It reads the item's settings from the "DataCollection"
 * section under "I" plus the item id, and parses them as key-value text. It then reads the value
 * at the "EX" path through CustomDataManager and writes it after a timestamp. A missing setting, a
 * missing path or a null result each produce an empty string instead of failing.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.customdata.CustomDataManager;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.Collector;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Collector for custom data items collection.
 */
public class CustomDataCollector extends Collector {

    /**
     * This key in the item's key-value settings holds the path or URI passed to the custom data
     * manager.
     */
    public static final String CUSTOM_DATA_KEY_COLLECT_PATH = "EX";
    /**
     * The prefix is joined with the item id to form the setting name. For example, item 12 gives
     * "I12".
     */
    public static final String CUSTOM_DATA_KEY_NAME = "I";
    public static final String CUSTOM_DATA_KEY_COLLECT_TYPE = "PT";

    private final CustomDataManager customDataManager;
    private final SettingsStorage settingsStorage;

    @Inject
    public CustomDataCollector(CollectionScheduleListenerFactory scheduleListenerFactory,
                               CustomDataManager customDataManager, SettingsStorage settingsStorage) {
        super(scheduleListenerFactory);
        this.customDataManager = customDataManager;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // The setting may be absent, so the value is kept as an Optional until the fallback below.
        final Optional<String> raw = settingsStorage.getSection("DataCollection")
                .get(getCustomDataName()).getString();

        // An absent setting becomes an empty string, so the parser always receives text and simply
        // yields no path.
        final KeyValueString keyValueString = new KeyValueString(raw.or(""));
        final String customDataUri = keyValueString.getString(CUSTOM_DATA_KEY_COLLECT_PATH);

        String fetched = null;
        // The manager is only called when a path exists. Otherwise fetched stays null.
        if (customDataUri != null) {
            // The same "I"-prefixed name that located the settings is passed as the identifier for
            // the read.
            fetched = customDataManager.readFromUri(getCustomDataName(), customDataUri).getValue();
        }

        final SotiDataBuffer data = new SotiDataBuffer();
        // Null is replaced by an empty string, so the record always holds a timestamp followed by
        // a string.
        DataCollectionUtils.serializeTimeAndString(fetched != null ? fetched : "", data);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_STRING, data);
    }

    private String getCustomDataName() {
        // This relies on the collected item already being set, which CollectorFactory.create does
        // before returning a collector.
        return CUSTOM_DATA_KEY_NAME + getCollectedItem().getId();
    }

}
