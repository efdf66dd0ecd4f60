package net.quaritor.mobicontrol.featurecontrol.android;

import android.content.Context;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.feature.wifi.WifiProfilesManager;

/**
 * Wi-Fi profiles through the user restriction that forbids adding Wi-Fi networks.
 */
public class WifiProfilesRestrictionManager extends UserRestrictionFeatureManager implements WifiProfilesManager {
    @Inject
    public WifiProfilesRestrictionManager(final Context context) {
        super(context, UserManager.DISALLOW_ADD_WIFI_CONFIG);
    }
}
