package net.quaritor.mobicontrol.agent;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Locates and reads the setup ini. An empty path or empty settings means none was found.
 */
public interface McSetupFinder {

    /**
     * Search for MCSetup file.
     *
     * @return Returns absolute path to setup file or empty string
     * @throws SdCardException if the storage search fails.
     */
    String locateSetupSettings() throws SdCardException;

    /**
     * @return Returns mcSetup.ini file either from assets if exist or from external file.
     */
    KeyValueString readMcSetup();
}
