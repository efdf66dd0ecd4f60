package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableSet;

/**
 * The packages that no blacklist may block: the system's, the vendor's, the agent's and the ones the user added.
 */
public interface NeverBlockListManager {
    ImmutableSet<String> getNeverBlockList();

    void addUserNeverBlockList(String packageName);

    void clearUserNeverBlockList();
}
