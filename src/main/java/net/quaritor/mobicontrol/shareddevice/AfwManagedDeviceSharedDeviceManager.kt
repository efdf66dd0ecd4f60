/*
 * Specializes SharedDeviceManager by answering isFeatureApplied from the isSharedDevicesApplied
 * flag of SharedDeviceSettingsStorage. The same storage instance and the other dependencies are
 * passed unchanged to the base constructor.
 */
package net.quaritor.mobicontrol.shareddevice

import com.google.inject.Inject
import net.quaritor.comm.connectionsettings.ConnectionSettings
import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler
import net.quaritor.mobicontrol.hardware.HardwareInfo
import net.quaritor.mobicontrol.messagebus.MessageBus

class AfwManagedDeviceSharedDeviceManager
@Inject
constructor(
    private val settingsStorage: SharedDeviceSettingsStorage,
    connectionSettings: ConnectionSettings,
    devicePolicyManagerHandler: DevicePolicyManagerHandler,
    hardwareInfo: HardwareInfo,
    messageBus: MessageBus
) : SharedDeviceManager(settingsStorage, connectionSettings, devicePolicyManagerHandler, hardwareInfo, messageBus) {

    override fun isFeatureApplied() = settingsStorage.isSharedDevicesApplied
}
