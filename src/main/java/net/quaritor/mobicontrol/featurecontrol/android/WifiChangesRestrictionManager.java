/*
 * Reuses the user-restriction base with the Wi-Fi configuration restriction key, so allow,
 * disallow and isAllowed all act on that one restriction.
 */
package net.quaritor.mobicontrol.featurecontrol.android;

import android.content.Context;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.feature.wifi.WifiChangesManager;

/**
 * Wi-Fi changes through the user restriction that forbids configuring Wi-Fi.
 */
public class WifiChangesRestrictionManager extends UserRestrictionFeatureManager implements WifiChangesManager {
    @Inject
    public WifiChangesRestrictionManager(final Context context) {
        super(context, UserManager.DISALLOW_CONFIG_WIFI);
    }
}
