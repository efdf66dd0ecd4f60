/*
 * Persists the provisioning state as its enum constant name in a named preference store and reads
 * it back. Unreadable values come back as UNKNOWN instead of failing. The setter and the getter
 * are both synchronized on the same instance, so a read never overlaps a write made through this
 * object.
 */
package net.quaritor.mobicontrol.storage

import com.google.inject.Inject
import net.quaritor.mobicontrol.util.DeviceStorageProvider
import net.quaritor.mobicontrol.util.PrefsTransaction
import org.slf4j.LoggerFactory

class ProvisioningStateStorage @Inject
constructor(private val deviceStorageProvider: DeviceStorageProvider) {

    @Synchronized
    fun setProvisioningState(state: ProvisioningStateStorage.State) {
        val transaction = PrefsTransaction(false)
        transaction.addString(PROVISIONING_STATE, state.name)
        deviceStorageProvider.getStorage(PREF_NAME).applyTransaction(transaction)
    }

    val provisioningState: ProvisioningStateStorage.State
        @Synchronized get() {
            // A key that was never written reads as the UNKNOWN name through the default value.
            val name = deviceStorageProvider.getStorage(PREF_NAME).getString(PROVISIONING_STATE, State.UNKNOWN.name)
            return ProvisioningStateStorage.State.toEnum(name!!)
        }

    enum class State {
        UNKNOWN,
        WAITING_FOR_ADMIN_COMPLIANCE_WINDOW,
        IN_ADMIN_COMPLIANCE_WINDOW,
        DONE;

        companion object {
            /**
             * Any string that is not an exact constant name, such as a lowercase "done", is logged
             * at debug level and mapped to UNKNOWN instead of throwing.
             */
            fun toEnum(value: String): ProvisioningStateStorage.State {
                return try {
                    ProvisioningStateStorage.State.valueOf(value)
                } catch (ex: Exception) {
                    LOGGER.debug("Unknown state exception", ex)
                    UNKNOWN
                }

            }
        }
    }

    companion object {
        /**
         * Changing the store name or the key would leave previously saved state unread.
         */
        private const val PREF_NAME = "finalize_provisioning_pref"
        private const val PROVISIONING_STATE = "provisioning_state"
        private val LOGGER = LoggerFactory.getLogger(ProvisioningStateStorage::class.java)
    }
}
