/*
 * Tracks the draw over apps permission that single app mode relies on. The permission counts as
 * required only while single app mode is configured. The "draw_over" permission manager checks and
 * requests it, and the "draw_over" listener registers this object as a watcher. As a watcher, it
 * reports that permission is still needed only for APP_DRAW_OVER while single app mode is
 * configured, and its grant and revoke callbacks do nothing.
 */
package net.quaritor.mobicontrol.lockdown

import com.google.inject.Inject
import com.google.inject.name.Named
import net.quaritor.comm.McEvent
import net.quaritor.mobicontrol.appops.AppOpsPermissionChangeWatcher
import net.quaritor.mobicontrol.appops.AppOpsPermissionManager
import net.quaritor.mobicontrol.appops.AppOpsType
import net.quaritor.mobicontrol.ds.message.DsMessageMaker
import net.quaritor.mobicontrol.ds.message.LogLevel
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.permission.AppOpsPermissionListener

open class DrawOverAppsPermissionHelper @Inject constructor(
    private val singleAppModeService: SingleAppModeService,
    @param:Named("draw_over") private val drawOverAppsPermissionManager: AppOpsPermissionManager,
    @param:Named("draw_over") private val drawOverAppsPermissionListener: AppOpsPermissionListener,
    private val messageBus: MessageBus,
    private val messageMaker: DsMessageMaker,
) :
    AppOpsPermissionChangeWatcher {

    fun isDrawOverPermissionRequired(): Boolean {
        return singleAppModeService.isSingleAppModeConfigured()
    }

    fun isDrawOverPermissionGranted(): Boolean {
        return drawOverAppsPermissionManager.agentHasPermission()
    }

    fun addWatcher() {
        drawOverAppsPermissionListener.addWatcher(this)
    }

    fun removeWatcher() {
        drawOverAppsPermissionListener.removeWatcher(this)
    }

    /**
     * The caller's predicate runs only after the request call, so it sees the state left by
     * obtainPermission; if it still reports the permission missing, a warning-level custom message
     * is sent asynchronously on the bus.
     */
    fun obtainPermission(isPermissionMissing: () -> Boolean) {
        drawOverAppsPermissionManager.obtainPermission()
        if (isPermissionMissing()) {
            val message = messageMaker.make(
                SINGLE_APP_MODE_MISSING_DRAW_OVER_PERMISSION_ERROR,
                McEvent.CUSTOM_MESSAGE,
                LogLevel.WARN,
            )
            messageBus.sendMessageAsync(message)
        }
    }

    override fun stillNeedsPermission(appOpsType: AppOpsType): Boolean {
        return appOpsType == AppOpsType.APP_DRAW_OVER && isDrawOverPermissionRequired()
    }

    override fun permissionGranted(appOpsType: AppOpsType) {}
    override fun permissionRevoked(appOpsType: AppOpsType) {}

    companion object {
        const val SINGLE_APP_MODE_MISSING_DRAW_OVER_PERMISSION_ERROR =
            "Single App Mode cannot be applied because the 'Draw Over' Permission has not been granted."
    }
}
