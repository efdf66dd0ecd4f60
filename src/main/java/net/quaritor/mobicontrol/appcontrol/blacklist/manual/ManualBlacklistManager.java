package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.Collection;

/**
 * Enforces the soft blacklist on the device: the blocked packages or activities, less the allowed ones.
 */
public interface ManualBlacklistManager {
    void applyBlacklistSettings(Collection<String> blockedPackages, Collection<String> allowedActivities);
}
