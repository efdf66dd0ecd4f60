/*
 * Writes TEM data-collection rule versions into the snapshot by calling the inherited
 * fillDataCollectionVersions with the "TEM" prefix. The entry is added only when the result is not
 * empty.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

public class TemConfigurationVersions extends ConfigurationVersions {
    /**
     * The public name and the private key written by add share the value "TEMRV", so getName
     * matches the key actually written.
     */
    public static final String NAME = "TEMRV";
    private static final String SN_TEM_RULEVERSIONS = "TEMRV";

    @Inject
    public TemConfigurationVersions(SettingsStorage storage) {
        super(storage);
    }

    @Override
    public void add(KeyValueString keyValueString) {
        // How the prefix selects the stored versions is decided in ConfigurationVersions.
        final String result = fillDataCollectionVersions("TEM");
        if (!StringUtils.isEmpty(result)) {
            keyValueString.addString(SN_TEM_RULEVERSIONS, result);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
