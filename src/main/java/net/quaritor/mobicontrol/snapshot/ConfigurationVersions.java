/*
 * Base for items that report rule sequence numbers stored in a settings section.
 * fillDataCollectionVersions walks the named section and parses each value whose key starts with R
 * as a key-value string. It collects that value's SEQ entry under the rule's key and returns them
 * through asPipedString. Subclasses pick the section and the snapshot key, and all of them are
 * sent on every update.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

public abstract class ConfigurationVersions extends SnapshotItem {
    /**
     * Entry inside each stored rule value that holds its sequence number.
     */
    public static final String DATA_COLLECTION_SEQ = "SEQ";

    /**
     * Only section keys starting with this prefix are treated as rules.
     */
    private static final String KEY_R = "R";

    private final SettingsStorage storage;

    @Inject
    public ConfigurationVersions(SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * Returns an empty string when no rule in the section has a SEQ, so callers can skip adding
     * the key. For example, R1 with SEQ 3, R2 with SEQ 5 and a key X give versions {R1=3, R2=5}.
     */
    protected String fillDataCollectionVersions(String sectionName) {

        final SettingsStorageSection section = storage.getSection(sectionName);

        final KeyValueString versions = new KeyValueString();
        final KeyValueString ruleStorage = new KeyValueString();

        for (final String key : section.keySet()) {
            // A setting with no string value is read as an empty string.
            final String value = section.get(key).getString().or("");

            if (key.startsWith(KEY_R)) {
                ruleStorage.deserialize(value);

                final String seq = ruleStorage.getString(DATA_COLLECTION_SEQ);

                if (!StringUtils.isEmpty(seq)) {
                    // SEQ is converted with Integer.valueOf, so a non-numeric value throws
                    // NumberFormatException out of this method.
                    versions.addKey(key, Integer.valueOf(seq));
                }
            }
        }

        if (versions.size() > 0) {
            return versions.asPipedString();
        }

        return "";
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

}
