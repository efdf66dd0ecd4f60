/*
 * Contract for applying and removing manual blacklist profiles, reporting whether package
 * disabling is or should now be enabled, storing its type locally and toggling the system UI.
 */
package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;

public interface SamsungPackageDisablingService {
    void applyManualBlacklistProfile(BlackListProfile profile);
    boolean isSamsungPackageDisablingEnabled();
    boolean shouldNowBeSamsungPackageDisablingEnabled();
    void storeTypeInLocalStorage();
    void enableSystemUi();
    void disableSystemUi();
    void removeManualBlacklistProfile(String profileName);
}
