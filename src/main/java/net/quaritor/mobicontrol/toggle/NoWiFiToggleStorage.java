package net.quaritor.mobicontrol.toggle;

import java.util.Collections;
import java.util.Set;

/**
 * The Wi-Fi toggle source of a device that got no toggles that way; after the first refresh the toggles come from
 * the server's configuration (the "Toggle" settings section).
 */
public class NoWiFiToggleStorage implements ToggleWiFiStorage {
    @Override
    public Set<String> findAllToggles() {
        return Collections.emptySet();
    }
}
