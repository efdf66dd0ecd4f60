/*
 * A SamsungPackageDisablingService whose void methods do nothing and whose two status queries both
 * return false, so package disabling never reports itself as enabled or due.
 */
package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;

public class NoopSamsungPackageDisablingService implements SamsungPackageDisablingService {

    @Override
    public void applyManualBlacklistProfile(BlackListProfile profile) {

    }

    @Override
    public boolean isSamsungPackageDisablingEnabled() {
        return false;
    }

    @Override
    public boolean shouldNowBeSamsungPackageDisablingEnabled() {
        return false;
    }

    @Override
    public void storeTypeInLocalStorage() {

    }

    @Override
    public void enableSystemUi() {

    }

    @Override
    public void disableSystemUi() {

    }

    @Override
    public void removeManualBlacklistProfile(String profileName) {

    }
}
