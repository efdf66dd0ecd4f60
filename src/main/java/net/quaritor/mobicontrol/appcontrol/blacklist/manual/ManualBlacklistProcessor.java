package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;

/**
 * Keeps the soft (manual) blacklist profiles and enforces the enabled ones.
 */
public interface ManualBlacklistProcessor {
    void apply();

    void wipe();

    void rollback();

    void applyProfile(BlackListProfile profile);

    void removeProfile(String profileName);

    BlackListProfile getProfile(String name);

    boolean isPackageBlocked(String profileName, String packageName);

    boolean isPackageBlocked(String componentName);

    String getRestrictionType();
}
