/*
 * Reacts to communication failures reported by the comm layer. A signature failure is posted to
 * the message bus as a device error, and the stored retry delay is doubled with random jitter,
 * capped near one hour. A missing mux subscriber is repaired by the fix manager registered for its
 * destination, if there is one.
 */
package net.quaritor.comm

import com.google.inject.Inject
import kotlin.random.Random
import net.quaritor.comm.connectionsettings.MobicontrolConnectionSettingsProvider
import net.quaritor.mobicontrol.ds.message.DsMessageMaker
import net.quaritor.mobicontrol.ds.message.LogLevel
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageValue
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MobiControlExceptionHandler @Inject constructor(
    private val messageBus: MessageBus,
    private val dsMessageMaker: DsMessageMaker,
    private val settingsStorage: SettingsStorage,
    private val subscriberFixManagers: Map<String, @JvmSuppressWildcards CommMuxSubscriberFixManager>
) : ExceptionHandler {

    override fun onSignatureVerificationException(exception: SignatureVerificationException) {
        messageBus.sendMessageSilently(
            dsMessageMaker.make(
                exception.message ?: "Failed to verify a signature",
                McEvent.DEVICE_ERROR,
                LogLevel.ERROR
            )
        )

        // With no stored value, the delay starts from 30000. For example, 30000 becomes 60000 plus
        // a random 0 to 9999. A stored 2000000 would give over 4000000, so it is reset to 3600000
        // plus the same random amount.
        var curSeq = settingsStorage.getValue(MobicontrolConnectionSettingsProvider.RETRY_DELAY).integer.or(30000)
        val rand = Random.nextInt(10000)
        curSeq = curSeq * 2 + rand
        if (curSeq > MAXIMUM_TIMEOUT_MILLIS) {
            curSeq = MAXIMUM_TIMEOUT_MILLIS + rand
        }

        LOGGER.debug("Set new reconnect timeout to {}", curSeq)

        settingsStorage.setValue(MobicontrolConnectionSettingsProvider.RETRY_DELAY, StorageValue.fromInt(curSeq))
    }

    override fun onMuxSubscriberNotFound(destination: String) {
        val commMuxSubscriberFixManager = subscriberFixManagers[destination]

        // Failures while fixing are logged and swallowed so the caller is not interrupted;
        // destinations without a registered manager are only logged.
        if (commMuxSubscriberFixManager != null) {
            try {
                commMuxSubscriberFixManager.fixSubscriber()
            } catch (ex: Exception) {
                LOGGER.error("Can not fix subscriber", ex)
            }
            return
        }

        LOGGER.error("Unsupported destination '$destination'")
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(MobiControlExceptionHandler::class.java)
        private const val MAXIMUM_TIMEOUT_MILLIS = 3600000
    }
}
