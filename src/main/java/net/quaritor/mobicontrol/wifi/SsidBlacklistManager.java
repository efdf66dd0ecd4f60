package net.quaritor.mobicontrol.wifi;

import java.util.List;

/**
 * Defines interface to manipulate network SSID blacklist.
 */
public interface SsidBlacklistManager {
    /**
     * Instructs Android to add list of SSIDs to BlackList
     *
     * @param list SSID of networks to add.
     * @return <code>true</code> if operation succeeds, <code>false</code> otherwise.
     */
    boolean addSsidsToBlacklist(List<String> list);

    /**
     * Clears BlackList for connectivity manager.
     *
     * @return <code>true</code> if operation succeeds, <code>false</code> otherwise.
     */
    boolean clear();

}
