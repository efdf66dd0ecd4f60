package net.quaritor.mobicontrol.featurecontrol.android;

import android.content.Context;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.AirplaneModeFeatureManager;

/**
 * Airplane mode through the user restriction that forbids turning it on.
 */
public class AirplaneModeRestrictionManager extends UserRestrictionFeatureManager implements AirplaneModeFeatureManager {
    @Inject
    public AirplaneModeRestrictionManager(final Context context) {
        super(context, UserManager.DISALLOW_AIRPLANE_MODE);
    }
}
