/*
 * Decides whether single-app mode is set up or in effect by scanning lockdown profile menu items
 * for a single-app flag. "Configured" checks the general profile and then the speed profile from
 * LockdownTemplateService. "Active" checks only the current profile and also needs the
 * draw-over-apps permission.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.appops.AppOpsPermissionManager;
import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;

public class SingleAppModeService {
    private final LockdownTemplateService lockdownTemplateService;
    private final AppOpsPermissionManager drawOverAppsPermissionManager;

    @Inject
    public SingleAppModeService(LockdownTemplateService lockdownTemplateService,
                                @Named("draw_over") AppOpsPermissionManager drawOverAppsPermissionManager) {
        this.lockdownTemplateService = lockdownTemplateService;
        this.drawOverAppsPermissionManager = drawOverAppsPermissionManager;
    }

    /**
     * Either profile is enough. Asking for the speed profile can trigger a full profile reload in
     * the template service.
     */
    public boolean isSingleAppModeConfigured() {
        return isSingleAppModeConfiguredForProfile(lockdownTemplateService.getLockdownGeneralProfile())
                || isSingleAppModeConfiguredForProfile(lockdownTemplateService.getLockdownSpeedProfile());
    }

    public boolean isSingleAppModeActive() {
        // && skips the permission query when the current profile has no single-app item.
        return isSingleAppModeConfiguredForProfile(lockdownTemplateService.getCurrentProfile())
                && drawOverAppsPermissionManager.agentHasPermission();
    }

    /**
     * A null profile counts as not configured, and the loop stops at the first single-app item.
     */
    private static boolean isSingleAppModeConfiguredForProfile(LockdownProfile profile) {
        if (profile != null) {
            for (LockdownMenuItem item : profile.getMenuItemsList()) {
                if (item.isSingleApp()) {
                    return true;
                }
            }
        }

        return false;
    }
}
