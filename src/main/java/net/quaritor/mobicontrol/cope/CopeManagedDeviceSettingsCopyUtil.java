package net.quaritor.mobicontrol.cope;

import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.settings.StorageKey;

public final class CopeManagedDeviceSettingsCopyUtil {

    private CopeManagedDeviceSettingsCopyUtil() {
        //private default constructor
    }

    /**
     * Send agent settings saved on shared storage from outside to inside agent
     * through agent to agent communication.
     *
     * @param copeProfileService to communicate with insider side
     * @param sectionName        section that is replaced on the insider side
     * @param settingsMap        map of key and its value
     */
    public static void sendOutsideSettingsToInsideAgent(CopeManagedDeviceProfileService copeProfileService,
                                                        String sectionName,
                                                        Map<String, String> settingsMap) {
        // Clearing the whole section first means keys missing from the map, or mapped to null, end
        // up absent on the inside agent rather than keeping old values.
        copeProfileService.deleteSettingsStorageSection(sectionName);
        for (Map.Entry<String, String> stringStringEntry : settingsMap.entrySet()) {
            String value = stringStringEntry.getValue();
            if (value != null) {
                copeProfileService.setSettingsStorageValue(StorageKey.forSectionAndKey(sectionName, stringStringEntry.getKey()), value);
            }
        }
    }

    /**
     * Send agent settings saved on shared storage from outside to inside agent
     * through agent to agent communication.
     *
     * @param copeProfileService       to communicate with insider side
     * @param sharedStorageKeyValueMap setting keys and values attached with outside shared storage
     * @param insiderStorageKeys       setting keys attached with insider
     */
    public static void sendOutsideSettingsToInsideAgent(CopeManagedDeviceProfileService copeProfileService,
                                                        Map<StorageKey, String> sharedStorageKeyValueMap,
                                                        List<StorageKey> insiderStorageKeys) {
        // Only the listed keys are cleared; a key in the map but not in the list is overwritten,
        // and a listed key with a null or no value stays deleted.
        for (StorageKey key : insiderStorageKeys) {
            copeProfileService.deleteSettingsStorageValue(key);
        }

        for (Map.Entry<StorageKey, String> stringStringEntry : sharedStorageKeyValueMap.entrySet()) {
            String value = stringStringEntry.getValue();
            if (value != null) {
                copeProfileService.setSettingsStorageValue(stringStringEntry.getKey(), value);
            }
        }
    }
}
