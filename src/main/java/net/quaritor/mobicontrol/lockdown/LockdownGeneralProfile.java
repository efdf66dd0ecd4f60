/*
 * Lockdown profile with the fixed id 2 that carries an enabled flag and points at an mcportal.htz
 * file.
 */
package net.quaritor.mobicontrol.lockdown;

import java.util.List;

import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;

public class LockdownGeneralProfile extends LockdownProfile {

    public static final int PROFILE_ID = 2;

    private static final String MCPORTAL_HTZ = "mcportal.htz";

    private final boolean enabled;

    protected LockdownGeneralProfile(List<LockdownMenuItem> menuItems, String filePath, boolean enabled) {
        // filePath is joined with no separator, so it must already end in one; for example,
        // "/data/kiosk/" becomes "/data/kiosk/mcportal.htz".
        super(menuItems, filePath + MCPORTAL_HTZ);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getId() {
        return PROFILE_ID;
    }
}
