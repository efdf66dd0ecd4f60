/*
 * Reports the sequence numbers of the rules in the DataCollection settings section under DCRV,
 * using the parsing in ConfigurationVersions. It inherits the partial flag, so it is sent on every
 * update.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Generates data collection versions string on the current device
 */
public class DataCollectionVersions extends ConfigurationVersions {
    private static final String SN_DCRULEVERSIONS = "DCRV";
    /**
     * The public name equals the snapshot key, so getSystemSnapshot's placeholder uses the same
     * key.
     */
    public static final String NAME = SN_DCRULEVERSIONS;

    @Inject
    public DataCollectionVersions(SettingsStorage storage) {
        super(storage);
    }

    @Override
    public void add(KeyValueString keyValueString) {
        // Yields a piped string such as the joined R1 and R2 sequence numbers, or an empty string
        // when none exist.
        String dataCollectionVersions = fillDataCollectionVersions("DataCollection");

        // An empty result leaves the key out rather than sending an empty value.
        if (!StringUtils.isEmpty(dataCollectionVersions)) {
            keyValueString.addString(SN_DCRULEVERSIONS, dataCollectionVersions);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

}
