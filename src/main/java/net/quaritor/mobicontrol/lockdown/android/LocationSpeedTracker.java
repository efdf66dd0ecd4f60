/*
 * Switches between the speed and general kiosk profiles from GPS fixes. start registers for
 * updates on the main looper and stores the switcher; onLocationChanged compares each fix's speed
 * to the profile threshold and, once the new state has held long enough, switchTo calls the
 * switcher; stop unregisters and clears the switcher. The synchronized methods share the switcher,
 * the current state and the time the pending change began.
 */
package net.quaritor.mobicontrol.lockdown.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownGeneralProfile;
import net.quaritor.mobicontrol.lockdown.LockdownTemplateService;
import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;
import net.quaritor.mobicontrol.lockdown.speed.LockdownSpeedProfile;
import net.quaritor.mobicontrol.lockdown.speed.LockdownSpeedSwitcher;
import net.quaritor.mobicontrol.lockdown.speed.SpeedTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows the device's GPS speed: above the speed profile's threshold for its engage time the speed profile is
 * switched in (with its engage script), below it for its disengage time the general profile comes back.
 */
public class LocationSpeedTracker implements SpeedTracker, LocationListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocationSpeedTracker.class);
    /**
     * One GPS fix about every second, with no minimum distance, gives the engage and disengage
     * timers dense samples.
     */
    private static final long UPDATE_INTERVAL_MILLIS = 1000L;

    private final LocationManager locationManager;
    private final LockdownTemplateService lockdownTemplateService;
    private LockdownSpeedSwitcher switcher;
    private boolean speedProfileActive;
    private long changeSince;

    @Inject
    public LocationSpeedTracker(final Context context, final LockdownTemplateService lockdownTemplateService) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.lockdownTemplateService = lockdownTemplateService;
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void start(final LockdownSpeedSwitcher switcher) {
        final LockdownSpeedProfile profile = lockdownTemplateService.getLockdownSpeedProfile();
        // Without an enabled speed profile nothing is registered and the earlier state is left as
        // is.
        if (profile == null || !profile.isEnabled()) {
            LOGGER.debug("no speed profile");
            return;
        }
        this.switcher = switcher;
        speedProfileActive = false;
        changeSince = 0;
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MILLIS, 0, this, Looper.getMainLooper());
        } catch (final SecurityException | IllegalArgumentException e) {
            LOGGER.error("cannot follow the speed", e);
        }
    }

    @Override
    public synchronized void stop() {
        locationManager.removeUpdates(this);
        // Cleared so a fix already queued on the main looper is ignored by onLocationChanged.
        switcher = null;
    }

    @Override
    public synchronized void onLocationChanged(final Location location) {
        // Read on every fix, so a changed threshold or timing applies at once.
        final LockdownSpeedProfile speedProfile = lockdownTemplateService.getLockdownSpeedProfile();
        if (switcher == null || speedProfile == null || !location.hasSpeed()) {
            return;
        }
        // Strictly greater: a speed equal to the threshold counts as slow. getSpeed is in metres
        // per second.
        final boolean fast = location.getSpeed() > speedProfile.getSpeedThreshold();
        if (fast == speedProfileActive) {
            // Back to the current state: the pending change is dropped and its timer starts over
            // next time.
            changeSince = 0;
            return;
        }
        final long now = location.getTime();
        if (changeSince == 0) {
            changeSince = now;
        }
        final long wait = fast ? speedProfile.getEngageInMili() : speedProfile.getDisengageMili();
        // Example: engage time 5000 ms, first fast fix at t=1000 sets changeSince=1000; fixes up
        // to 5000 wait, the one at 6000 switches. A slow fix in between resets the count.
        if (now - changeSince >= wait) {
            switchTo(fast, speedProfile);
        }
    }

    private void switchTo(final boolean fast, final LockdownSpeedProfile speedProfile) {
        try {
            if (fast) {
                switcher.switchProfile(speedProfile, speedProfile.getEngageScriptName());
            } else {
                final LockdownGeneralProfile general = lockdownTemplateService.getLockdownGeneralProfile();
                switcher.switchProfile(general, speedProfile.getDisengegeScriptName());
            }
            speedProfileActive = fast;
            changeSince = 0;
        } catch (final LockDownException e) {
            LOGGER.error("could not switch the lockdown profile", e);
        }
    }
}
