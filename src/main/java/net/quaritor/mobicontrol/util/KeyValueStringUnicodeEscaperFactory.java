/*
 * Picks the escaper from the DS version in the injected connection settings. Versions at or above
 * 15.0 get a new UnicodeEscaper, and older ones get the shared pass-through NULL_ESCAPER.
 */
package net.quaritor.mobicontrol.util;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.version.Version;

public class KeyValueStringUnicodeEscaperFactory {

    private static final int MIN_SUPPORTED_MAJOR = 15;
    private static final int MIN_SUPPORTED_MINOR = 0;
    private static final Version MIN_SUPPORTED = Version.of(MIN_SUPPORTED_MAJOR, MIN_SUPPORTED_MINOR);

    static final KeyValueStringUnicodeEscaper NULL_ESCAPER = new KeyValueStringUnicodeEscaper.NullEscaper();

    private final ConnectionSettings connectionSettings;

    @Inject
    public KeyValueStringUnicodeEscaperFactory(ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    public boolean unicodeEscapesAreSupported() {
        // The "\\." argument is a regex for a literal dot, so "15.2" splits into 15 and 2.
        return Version.fromString(connectionSettings.getDsVersion(), "\\.").greaterOrEqual(MIN_SUPPORTED);
    }

    public KeyValueStringUnicodeEscaper getForDsVersion() {
        if (unicodeEscapesAreSupported()) {
            // A new instance is made on each call because setReplacementSequences changes its
            // state. The null escaper keeps no state and can be shared.
            return new KeyValueStringUnicodeEscaper.UnicodeEscaper();
        } else {
            return NULL_ESCAPER;
        }
    }

}
