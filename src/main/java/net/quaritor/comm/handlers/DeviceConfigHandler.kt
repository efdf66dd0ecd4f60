package net.quaritor.comm.handlers

import com.google.inject.Inject
import net.quaritor.comm.CommDevConfigMsg
import net.quaritor.comm.ConnectionSettingsProvider
import net.quaritor.comm.Constants
import net.quaritor.comm.connectionsettings.ConnectionSettings
import net.quaritor.comm.connectionsettings.DefaultConnectionSettings
import net.quaritor.comm.connectionsettings.SocketConnectionSettings
import net.quaritor.mobicontrol.agent.AgentManager
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage
import net.quaritor.mobicontrol.appcontrol.FailedInstallationStatusHandler
import net.quaritor.mobicontrol.attestation.repository.api.local.AttestationLocalStorageManager
import net.quaritor.mobicontrol.macro.McDeviceLocationMacro
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageKey
import net.quaritor.mobicontrol.settings.StorageValue
import net.quaritor.mobicontrol.util.KeyValueString
import net.quaritor.mobicontrol.webserviceclient.SotiServicesStorage
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The handler for COMM dev configuration messages.
 *
 */
open class DeviceConfigHandler
/**
 *
 * @param messageBus The message bus
 * @param storage to save the settings.
 * @param connectionSettings Connection settings to fetch updated values.
 * @param socketConnectionSettings Socket connection settings to fetch updated values.
 */
@Inject
constructor(messageBus: MessageBus, private val connectionSettings: ConnectionSettings, protected val storage: SettingsStorage,
            private val socketConnectionSettings: SocketConnectionSettings, private val sotiServicesStorage: SotiServicesStorage) : MessageHandlerBase<CommDevConfigMsg>(messageBus) {

    // Settings are saved before finaliseDeviceConfig runs, so subclasses see the stored values.
    // The COMM version switch happens before the notify or response is sent.
    override fun handle(message: CommDevConfigMsg) {
        val config = message.config
        processConfigMessage(message)
        finaliseDeviceConfig(config)

        // change the COMM to COMM2 if necessary
        checkAndChangeForComm2(message)

        // send notify/response msg according to msg flag
        if (message.isNotify) {
            sendMessage(message)
        } else {
            sendResponse(message)
        }
    }

    private fun processConfigMessage(msg: CommDevConfigMsg) {
        val config = msg.config
        printDeviceConfiguration(config)

        // Both settings objects are restored from the same key string.
        connectionSettings.restoreFromKeyString(config)
        socketConnectionSettings.restoreFromKeyString(config)

        // Saving device parameters that the DS might set: the device location and the APP CATALOG URL
        setDeviceLocation(McDeviceLocationMacro.FULL_DEV_LOCATION, config.getString(McDeviceLocationMacro.FULL_DEV_LOCATION.key))
        setAppCatalogUrl(config.getString(AppCatalogStorage.FULL_APP_CATALOG_URL.key))

        val webRootActivationState = config.getString(WEB_ROOT_ACTIVATION_STATE_KEY)
        // An absent or empty value leaves the stored value as it was. The optional keys below
        // follow the same rule.
        if (!webRootActivationState.isNullOrEmpty()) {
            storage.setValue(AgentManager.ACTIVATION_STATE_KEY, StorageValue.fromString(webRootActivationState))
        }
        // save managed account type
        val managedAccountType = config.getString(DefaultConnectionSettings.MANAGED_ACCOUNT_TYPE.key)
        if (!managedAccountType.isNullOrEmpty()) {
            storage.setValue(DefaultConnectionSettings.MANAGED_ACCOUNT_TYPE, StorageValue.fromString(managedAccountType))
        }

        // save managed google play account request token
        val managedGooglePlayAccountRequestToken = config.getString(DefaultConnectionSettings.MANAGED_GOOGLE_PLAY_REQUEST_TOKEN.key)
        if (!managedGooglePlayAccountRequestToken.isNullOrEmpty()) {
            connectionSettings.setManagedGooglePlayAccountRequestToken(managedGooglePlayAccountRequestToken)
        }

        // save toggles
        val toggles = config.getString("Toggle")
        if (!toggles.isNullOrEmpty()) {
            // "a,,b" sets Toggle/a and Toggle/b to true and skips the empty entry. Toggles not
            // listed are never reset to false.
            for (toggle in toggles.split(",")) {
                if (toggle.isNotEmpty()) {
                    storage.setValue(StorageKey.forSectionAndKey("Toggle", toggle),
                            StorageValue.fromBoolean(true))
                }
            }
        }

        // save sti services registration values
        val stiServicesRegCode = config.getString(STI_SERVICES_REG_CODE)
        if (!stiServicesRegCode.isNullOrEmpty()) {
            sotiServicesStorage.setRegistrationCode(stiServicesRegCode)
        }

        val stiServicesInstallationId = config.getString(STI_SERVICES_INSTALLATION_ID)
        if (!stiServicesInstallationId.isNullOrEmpty()) {
            sotiServicesStorage.setInstallationId(stiServicesInstallationId)
        }

        // enable/disable Play Integrity support based on the property
        val playIntegritySupported = config.getString(PLAY_INTEGRITY_SUPPORTED)
        if (!playIntegritySupported.isNullOrEmpty()) {
            handlePlayIntegritySupportStatus(playIntegritySupported)
        }

        // save or remove pub key used to verify DS messages
        config.getKey("SignKey")?.let { handleSignKey(config.getString("SignKey")) }

        // save sign key id used to verify DS messages
        config.getKey("SignKeyId")?.let { handleSignKeyId(config.getInt("SignKeyId")) }

        // enable/disable failed installation listener
        (config.getString(FAILED_INSTALLATION_STATUS_SUPPORTED) ?: "").takeIf {
            it.isNotEmpty()
        }?.let { status -> handleFailedInstallationStatusSupport(status) }
    }

    private fun handlePlayIntegritySupportStatus(playIntegritySupportStatus: String) {
        // Only "0" means unsupported, so any other non-empty value, such as "false", counts as
        // supported.
        val playIntegritySupported = playIntegritySupportStatus != "0"

        // This holds the previously stored flag, which defaults to false. Storage is written only
        // when the new value differs. The cancel message is sent only on a change from false to
        // true.
        val noLongerSupported = storage.getValue(AttestationLocalStorageManager.SERVER_SUPPORTS_PLAY_INTEGRITY).getBoolean().or(false)
        if (noLongerSupported != playIntegritySupported) {
            if (!noLongerSupported) {
                // cancel the SafetyNet daily job
                messageBus.sendMessageAsync(Message.forDestination("net.quaritor.mobicontrol.CANCEL_SAFETYNET_DAILY_JOB"))
            }
            storage.setValue(AttestationLocalStorageManager.SERVER_SUPPORTS_PLAY_INTEGRITY,
                    StorageValue.fromBoolean(playIntegritySupported))
        }
    }

    private fun handleSignKey(pubKey: String?) {
        // A value made of two quote characters is treated like an empty one, and the stored key is
        // blanked.
        if (pubKey.isNullOrEmpty() || pubKey == "\"\"") {
            storage.setValue(Constants.DS_MESSAGES_SIGN_KEY, StorageValue.fromString(""))
            LOGGER.debug("Removed pub key for DS messages verification")
        } else {
            storage.setValue(Constants.DS_MESSAGES_SIGN_KEY, StorageValue.fromString(pubKey))
            LOGGER.debug("Received pub key for DS messages verification")
        }
    }

    private fun handleSignKeyId(value: Int?) {
        LOGGER.debug("Received sign key id value = [{}]", value)
        storage.setValue(Constants.DS_MESSAGES_SIGN_KEY_ID, StorageValue.fromInt(value ?: 0))
    }

    private fun handleFailedInstallationStatusSupport(failedInstallationStatusSupported: String) {
        storage.setValue(FailedInstallationStatusHandler.failedInstallationStatusSupported,
                StorageValue.fromBoolean(failedInstallationStatusSupported != "0"))
    }

    /**
     * Subclasses can persist values sent from the console to the device.
     *
     * @param key   the key identifying the property, eg. DeviceLocation
     * @param value the value of the propety
     */
    protected open fun setDeviceLocation(key: StorageKey, value: String?) {
        // Null keeps the previous value, while an empty string is stored.
        if (value != null) {
            storage.setValue(key, StorageValue.fromString(value))
        }
    }

    /**
     * Subclsses can persist the APP CATALOG URL sent from the console
     *
     * @param catalogUrl the URL of the appcatalog file.
     */
    protected open fun setAppCatalogUrl(catalogUrl: String?) {
        // Null keeps the previous URL, while an empty string is stored.
        if (catalogUrl != null) {
            storage.setValue(AppCatalogStorage.FULL_APP_CATALOG_URL, StorageValue.fromString(catalogUrl))
        }
    }

    /**
     * Subclasses can take action after the configuration parameters have been saved.
     *
     * @param settings the configuration sent form the console
     */
    protected open fun finaliseDeviceConfig(settings: KeyValueString?) {

    }

    companion object {
        private const val WEB_ROOT_ACTIVATION_STATE_KEY = "WebRootActivationState"
        private val LOGGER: Logger = LoggerFactory.getLogger(DeviceConfigHandler::class.java)

        // used to determine Play Integrity support
        private const val PLAY_INTEGRITY_SUPPORTED = "PlayIntegritySupported"

        // used to determine if FailedInstallationStatus has been enabled
        private const val FAILED_INSTALLATION_STATUS_SUPPORTED = "FailedInstallationStatusSupported"

        // used to set sti service reg code.
        private const val STI_SERVICES_REG_CODE = "RegCode"
        private const val STI_SERVICES_INSTALLATION_ID = "InstallationID"

        private fun printDeviceConfiguration(config: KeyValueString) {
            for ((key, value) in config.hashtable) {
                LOGGER.debug("conf: [{},{}]", key, value)
            }
        }

        private fun checkAndChangeForComm2(msg: CommDevConfigMsg) {
            LOGGER.debug("Current COMM is COMM{}", ConnectionSettingsProvider.supportedVersion)
            // the highest header flag bit requests a switch to COMM2
            if ((msg.header.flags and Int.MIN_VALUE) == Int.MIN_VALUE) {
                // The switch only goes one way: a message without the bit never moves the version
                // back.
                ConnectionSettingsProvider.supportedVersion = 2
                LOGGER.debug("Current COMM was changed to COMM{}", 2)
            }
        }
    }
}
