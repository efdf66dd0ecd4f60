package net.quaritor.mobicontrol.email;

import java.util.Map;

/**
 * Interface to read Email configs
 *
 */
public interface ConfigurationReader {
    /**
     * Reads the Email config and returns it as a map
     */
    Map<String, EmailAccount> readAll();

    /**
     * Removes everything from the config
     */
    void clearAll();
}
