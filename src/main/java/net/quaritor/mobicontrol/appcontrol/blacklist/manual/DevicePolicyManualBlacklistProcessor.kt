/*
 * Enforces the hard blacklist by having the device administrator suspend whole packages through
 * DevicePolicyManager. Bus messages trigger apply, wipe and rollback, which rebuild the in-memory
 * profile list and then call enforce. applyProfile and removeProfile change one profile and
 * enforce again. All five are synchronized, which serializes access to the profile list and the
 * suspended set.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver
import net.quaritor.mobicontrol.appcontrol.BlackListProfile
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper
import net.quaritor.mobicontrol.messagebus.Subscribe
import net.quaritor.mobicontrol.messagebus.Subscriber
import net.quaritor.mobicontrol.messagebus.To
import org.slf4j.LoggerFactory

/**
 * The hard blacklist: the device owner suspends the blocked packages, so they can't be launched at all. Only whole
 * packages are suspended; a blocked activity ("pkg/.Activity") suspends nothing here. It keeps the stored profiles
 * that are not polled (the forced-polling ones belong to the polling processor).
 */
@Singleton
@Subscriber
class DevicePolicyManualBlacklistProcessor @Inject constructor(
    context: Context,
    packageManagerHelper: PackageManagerHelper,
    settingsStorage: ManualBlacklistStorage
) : BaseManualBlacklistProcessor(packageManagerHelper, settingsStorage) {

    private val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    private val admin = ComponentName(context, AgentDeviceAdminReceiver::class.java)
    /**
     * This set lives only in memory. After a restart it starts empty, so the first enforce lifts
     * nothing suspended earlier.
     */
    private val suspendedPackages = mutableSetOf<String>()

    /**
     * Selects the stored profiles not marked for forced polling, leaving those to the polling
     * processor.
     */
    private val filter: (BlackListProfile) -> Boolean = { !settingsStorage.isForcePolling(it.name()) }

    override val restrictionType: String
        get() = RESTRICTION_TYPE

    @Subscribe(
        To("net.quaritor.mobicontrol.lifecycle.post_startup"),
        To(action = "apply", value = "net.quaritor.mobicontrol.feature"))
    @Synchronized override fun apply() {
        // Replaces rather than appends, so repeated apply calls don't duplicate the stored
        // profiles.
        blackListProfiles.clear()
        blackListProfiles.addAll(getManagedProfileFromStorage())
        enforce()
    }

    @Subscribe(To("net.quaritor.mobicontrol.agentWipe"))
    @Synchronized override fun wipe() {
        blackListProfiles.clear()
        // With no profiles left, enforce lifts every suspension it made, before the stored
        // profiles are reset.
        enforce()
        resetManagedProfilesInStorage()
    }

    @Subscribe(To(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    @Synchronized override fun rollback() {
        // Storage is kept, so the next apply suspends the stored packages again.
        blackListProfiles.clear()
        enforce()
    }

    @Synchronized override fun applyProfile(profile: BlackListProfile) {
        LOGGER.info("apply profile {}", profile)
        removeProfileIfExists(profile.name())
        blackListProfiles.add(profile)
        settingsStorage.storeProfile(profile)
        enforce()
    }

    @Synchronized override fun removeProfile(profileName: String) {
        LOGGER.info("remove profile {}", profileName)
        removeProfileIfExists(profileName)
        enforce()
    }

    override fun getManagedProfileFromStorage(): List<BlackListProfile> = settingsStorage.getProfiles(filter)

    override fun resetManagedProfilesInStorage() {
        settingsStorage.resetProfiles(filter)
    }

    /**
     * Suspends the packages blocked by the active profiles (less the allowed ones and the agent) and lifts the
     * suspension of those no longer blocked.
     */
    private fun enforce() {
        // An allowed entry in any active profile overrides the same entry blocked in any other.
        val allowed = activeBlackListProfiles.flatMap { it.allowedComponents }.toSet()
        // Only plain package names are kept, since an entry with '/' names an activity. The
        // agent's own package is never suspended. For example, blocked {a, b/.Main, c} with
        // allowed {c} gives {a}.
        val blocked = activeBlackListProfiles.flatMap { it.blockedComponents }
            .filter { !it.contains('/') && it !in allowed && it != packageManagerHelper.getPackageName() }
            .toSet()
        // Packages this instance suspended that are no longer blocked are released first.
        val released = suspendedPackages.filter { it !in blocked }
        try {
            if (released.isNotEmpty()) {
                devicePolicyManager.setPackagesSuspended(admin, released.toTypedArray(), false)
                suspendedPackages.removeAll(released.toSet())
            }
            if (blocked.isNotEmpty()) {
                // setPackagesSuspended returns the packages it could not change. Only the others
                // are recorded, and a failed one stays blocked, so it is tried again on the next
                // enforce.
                val failed = devicePolicyManager.setPackagesSuspended(admin, blocked.toTypedArray(), true).toSet()
                if (failed.isNotEmpty()) {
                    LOGGER.warn("packages not suspended: {}", failed)
                }
                suspendedPackages.addAll(blocked - failed)
            }
        } catch (e: SecurityException) {
            // A SecurityException ends the pass, and the recorded set keeps whatever it held
            // before the failing call.
            LOGGER.error("the agent may not suspend packages", e)
        }
        LOGGER.debug("suspended packages: {}", suspendedPackages)
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DevicePolicyManualBlacklistProcessor::class.java)

        private const val RESTRICTION_TYPE = "hard"
    }
}
