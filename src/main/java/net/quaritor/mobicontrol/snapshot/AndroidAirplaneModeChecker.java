/*
 * Reports whether airplane mode is on by reading the global system setting through the context's
 * content resolver each time it is asked.
 */
package net.quaritor.mobicontrol.snapshot;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

/**
 * Reads the airplane mode setting.
 */
public class AndroidAirplaneModeChecker implements AirplaneModeChecker {
    private final Context context;

    @Inject
    public AndroidAirplaneModeChecker(final Context context) {
        this.context = context;
    }

    @Override
    public boolean isAirplaneModeOn() {
        // Reading the setting falls back to 0 when it is absent, which reads as off. Any value
        // other than 0 counts as on.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
