/*
 * Immutable settings of the speed lockdown profile, which has the fixed id 1 and uses the menu
 * template file "mcspeed.htz" in the given bucket. It holds a speed threshold, engage and
 * disengage delays, a time window, a state and the names of the engage and disengage scripts.
 */
package net.quaritor.mobicontrol.lockdown.speed;

import java.util.List;

import net.quaritor.mobicontrol.lockdown.LockdownProfile;
import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;

public class LockdownSpeedProfile extends LockdownProfile {
    public static final int SPEED_PROFILE_ID = 1;
    private static final long MILISECONDS_IN_SECONDS = 1000L;
    private static final String MCSPEED_HTZ = "mcspeed.htz";
    private final boolean enabled;
    private final float threshold;
    private final int engage;
    private final int disengage;
    private final long startTime;
    private final long endTime;
    private final int state;
    private final String engageScript;
    private final String disengageScript;


    public LockdownSpeedProfile(List<LockdownMenuItem> menuItems, final String bucket, final boolean enabled, final float threshold,
                                final int engage, final int disengage, final long startTime, final long endTime,
                                final int state, final String engageScript, final String disengageScript) {
        // The bucket is joined to the file name as-is, so it must already end with any separator
        // it needs; for example "lockdown/" gives "lockdown/mcspeed.htz".
        super(menuItems, bucket + MCSPEED_HTZ);

        this.enabled = enabled;
        this.threshold = threshold;
        this.engage = engage;
        this.disengage = disengage;
        this.startTime = startTime;
        this.endTime = endTime;
        this.state = state;
        this.engageScript = engageScript;
        this.disengageScript = disengageScript;
    }

    @Override
    public int getId() {
        // Fixed id that identifies the speed profile among lockdown profiles.
        return SPEED_PROFILE_ID;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getSpeedThreshold() {
        return threshold;
    }

    /**
     * Delays are stored in seconds and converted on read; the long constant makes the product
     * long, so 5 seconds gives 5000 with no int overflow.
     */
    public long getEngageInMili() {
        return engage * MILISECONDS_IN_SECONDS;
    }

    public long getDisengageMili() {
        return disengage * MILISECONDS_IN_SECONDS;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getState() {
        return state;
    }

    public String getEngageScriptName() {
        return engageScript;
    }

    public String getDisengegeScriptName() {
        return disengageScript;
    }
}
