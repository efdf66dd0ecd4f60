/*
 * Restricts the timer-polling processor to the profiles that storage flags as force-polling, while
 * keeping all apply, wipe and rollback behaviour of the parent.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import javax.inject.Inject

import net.quaritor.mobicontrol.appcontrol.BlackListProfile
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper

class TimerPollingForcedManualBlacklistProcessor
@Inject
constructor(
    packageManagerHelper: PackageManagerHelper,
    settingsStorage: ManualBlacklistStorage,
    pollingManager: ManualBlacklistManager
) : TimerPollingManualBlacklistProcessor(packageManagerHelper, settingsStorage, pollingManager) {

    // Keyed by profile name, this one filter picks both what apply loads and what wipe resets.
    private val filter: (BlackListProfile) -> Boolean = { blackListProfile: BlackListProfile ->
        settingsStorage.isForcePolling(blackListProfile.name())
    }

    override fun getManagedProfileFromStorage(): List<BlackListProfile> = settingsStorage.getProfiles(filter)

    override fun resetManagedProfilesInStorage() {
        settingsStorage.resetProfiles(filter)
    }
}
