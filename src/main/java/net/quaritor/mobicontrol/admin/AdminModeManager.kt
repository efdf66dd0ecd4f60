/*
 * Tracks whether the device is in admin mode, checks entered passwords against a failed-attempt
 * lockout, and reacts to message-bus events. The flag lives in AdminModeStorage. setAdminMode
 * writes it and, only when the value changes, broadcasts mode-switch and device-info messages and
 * pushes the new value into the state flow that observers collect. A correct password sends an
 * ADMIN_MODE "start" message. Receiving that message runs switchToAdminMode, which requests a
 * feature rollback and then posts PROGRESS_COMPLETE, and receiving PROGRESS_COMPLETE closes the
 * dialog and opens the main activity. Subclasses supply the dialog, activity and invalid-password
 * UI.
 */
package net.quaritor.mobicontrol.admin

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

import net.quaritor.comm.McEvent
import net.quaritor.mobicontrol.Messages
import net.quaritor.mobicontrol.ds.message.DsMessageMaker
import net.quaritor.mobicontrol.ds.message.LogLevel
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.messagebus.MessageBusException
import net.quaritor.mobicontrol.messagebus.MessageListener
import net.quaritor.mobicontrol.messagebus.Priority
import net.quaritor.mobicontrol.messagebus.Senders
import net.quaritor.mobicontrol.messagebus.Subscribe
import net.quaritor.mobicontrol.messagebus.To
import net.quaritor.mobicontrol.script.command.ShaGenerator
import net.quaritor.mobicontrol.service.ServiceCommand
import net.quaritor.mobicontrol.strings.StringRetriever
import net.quaritor.mobicontrol.strings.SystemString

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Subscribe(
    To(value = Messages.Destinations.FEATURE, withPriority = Priority.HIGHER),
    To(Messages.Destinations.LIFECYCLE_POST_STARTUP),
    To(Messages.Destinations.AGENT_WIPE),
    To("net.quaritor.mobicontrol.ADMIN_MODE"),
    To(Messages.Destinations.PROGRESS_COMPLETE),
    To(Messages.Destinations.COPE_ADMIN_MODE_STATE_CHANGED)
)
abstract class AdminModeManager(
    private val adminModeStorage: AdminModeStorage,
    private val stringRetriever: StringRetriever,
    private val dsMessageMaker: DsMessageMaker,
    private val messageBus: MessageBus
) : MessageListener {

    /**
     * Lazy, so storage is first read when the flow is first touched rather than during
     * construction. Its starting value is the stored flag at that moment.
     */
    private val adminModeState: MutableStateFlow<Boolean> by lazy {
        MutableStateFlow(isAdminMode)
    }

    val isAdminMode: Boolean
        get() = adminModeStorage.isInAdminMode

    fun setAdminMode(adminModeEnabled: Boolean) {
        val adminMode: Boolean = isAdminMode
        adminModeStorage.isInAdminMode = adminModeEnabled

        // Storage is written on every call, but messages and the flow update happen only on a real
        // change. For example, calling setAdminMode(true) twice sends MODE_SWITCH once.
        if (adminMode != adminModeEnabled) {
            // TODO: figure out is these should be queued sequentially
            messageBus.sendMessageSilently(Message.forDestination(Messages.Destinations.MODE_SWITCH))
            messageBus.sendMessageAsync(Message.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO"))
            adminModeState.value = adminModeEnabled
        }

        LOGGER.warn("Admin mode flag = {}", isAdminMode)
    }

    val isAdminModeConfigured: Boolean
        get() = "" != adminModeStorage.adminPassword

    val isDynamicAdminPasswordConfigured: Boolean
        get() = "" != adminModeStorage.dynamicAdminPassword

    abstract fun attemptAdminMode()

    /**
     * Re-syncs the flow with storage when the flag was changed without going through setAdminMode.
     * A StateFlow emits nothing when the value is equal to the current one.
     */
    fun update() {
        adminModeState.value = isAdminMode
    }

    fun observeAdminModeStatus(): Flow<Boolean> = adminModeState

    /**
     * Reached from receive on an ADMIN_MODE "start" message. The progress dialog opens before the
     * rollback request, and PROGRESS_COMPLETE is sent last so that its handler can close the
     * dialog.
     */
    @Synchronized
    private fun switchToAdminMode() {
        startProgressDialog()
        enterAdminModeInternal()

        messageBus.sendMessageAsync(
            dsMessageMaker.make(
                stringRetriever.getSystemString(SystemString.DEVICE_IN_ADMIN_MODE),
                McEvent.CUSTOM_MESSAGE,
                LogLevel.INFO
            )
        )
        messageBus.sendMessageAsync(Message.forDestination(Messages.Destinations.PROGRESS_COMPLETE))
    }

    @Synchronized
    fun enterUserMode() {
        // report that the device is in user mode
        messageBus.sendMessageAsync(
            dsMessageMaker.make(
                stringRetriever.getSystemString(SystemString.DEVICE_IN_USER_MODE),
                McEvent.CUSTOM_MESSAGE
            )
        )

        // and enter user mode
        enterUserModeInternal()
    }

    /**
     * first check the dynamic admin password, then the admin password
     *
     * @param password in raw format, we then determine the type of hash to apply based on which pwd
     * we're checking against
     */
    fun tryEnterAdminMode(password: String, currTime: Long): Boolean {
        // An empty entry counts as a failed attempt. It increments the counters and may start a
        // lockout, without any hashing.
        if (password.isEmpty()) {
            handleEmptyOrIncorrectPassword(currTime)
            return false
        }

        // The dynamic password is compared as a SHA-512 hash and the admin password as a SHA-1
        // hash. Only the admin check passes logToDs, so a missing dynamic password is never
        // reported to the server.
        var isEnteredPasswordMath: Boolean = checkEnteredPassword(
            adminModeStorage.dynamicAdminPassword,
            ShaGenerator.generateSha512Hash(password),
            false
        )

        if (!isEnteredPasswordMath) {
            LOGGER.debug("Entered password did not match with dynamic admin password, trying with admin password")
            isEnteredPasswordMath = checkEnteredPassword(
                adminModeStorage.adminPassword,
                ShaGenerator.generateSha1Hash(password),
                true
            )
        } else {
            // Runs only for a dynamic-password match: it marks that password as used and requests
            // device info, then continues into the shared success path below.
            adminModeStorage.dynamicAdminPasswordUsed = true
            LOGGER.debug("Entered password match with dynamic admin password, sending snapshot")
            messageBus.sendMessageAsync(ServiceCommand.SEND_DEVICEINFO.asMessage())
        }

        // On success the counters and lockout are cleared. Admin mode itself is entered later,
        // when receive handles the "start" message, so a true result does not mean isAdminMode is
        // already true.
        if (isEnteredPasswordMath) {
            clearFailedPasswordCount()
            LOGGER.debug("[AdminModeDialogActivity][onClick] Requesting policy rollback")
            messageBus.sendMessageSilently(
                Message.forDestinationAndAction(
                    "net.quaritor.mobicontrol.ADMIN_MODE",
                    "start"
                )
            )
        } else {
            handleEmptyOrIncorrectPassword(currTime)
        }

        return isEnteredPasswordMath
    }

    private fun handleEmptyOrIncorrectPassword(currTime: Long) {
        // Incrementing first lets logFailureToDs report the updated count and any lockout that
        // this attempt just triggered.
        incrementFailedPasswordAttempts(currTime)
        LOGGER.debug("Invalid admin or dynamic admin password")
        logFailureToDs()
        showLockdownInvalidPassword()
    }

    protected abstract fun showLockdownInvalidPassword()

    private fun logFailureToDs() {
        var message: String = stringRetriever.getSystemString(
            SystemString.DEVICE_ADMIN_PASSWORD_FAILURE, adminModeStorage.persistentFailedPasswordAttempts
        )
        // A positive lockedUntil means a lockout was set, either by this attempt or by an earlier
        // one.
        if (adminModeStorage.lockedUntil > 0) {
            // add we're locked out string
            message += " " + stringRetriever.getSystemString(SystemString.DEVICE_ADMIN_PASSWORD_FAILURE_USER_LOCKOUT)
        }

        messageBus.sendMessageSilently(dsMessageMaker.make(message, McEvent.CUSTOM_MESSAGE, LogLevel.WARN))
    }

    /**
     * This check has side effects: it clamps the lockout, clears a lockout that has expired, and
     * clears the lock entirely when the restriction is off. For example, with lockedUntil 10000,
     * realTime 9000 returns true. realTime 12000 resets lockedUntil to 0 and returns false.
     */
    fun isInLockout(realTime: Long): Boolean {
        if (adminModeStorage.isFailedPasswordAttemptRestrictionEnabled) {
            enforceLockoutTimerLimit(realTime)
            val isAdminLockedUntil: Boolean = realTime < adminModeStorage.lockedUntil
            if (!isAdminLockedUntil && adminModeStorage.lockedUntil > 0) {
                LOGGER.debug("Lockout time served")
                adminModeStorage.lockedUntil = 0L
                return false
            }

            return isAdminLockedUntil
        }

        // Failed failedAttempt restriction is disabled, clear lock
        adminModeStorage.lockedUntil = 0L

        return false
    }

    /**
     * Check if user altered lockout time to value greater than maximum allowed value. If yes then trim the
     * lockout time to maximum allowed value.
     */
    private fun enforceLockoutTimerLimit(realTime: Long) {
        // toMinutes truncates toward zero. With lockoutTimeMinutes 5, a remaining 5 min 59 s reads
        // as 5 and is left alone, while 6 min is cut back to realTime plus 5 min. An expired
        // lockout gives a negative difference and is never clamped.
        if (TimeUnit.MILLISECONDS.toMinutes(adminModeStorage.lockedUntil - realTime) > adminModeStorage.lockoutTimeMinutes) {
            adminModeStorage.lockedUntil = realTime + TimeUnit.MINUTES.toMillis(adminModeStorage.lockoutTimeMinutes)
        }
    }

    fun isAdminRestrictionEnabled(): Boolean {
        return adminModeStorage.isFailedPasswordAttemptRestrictionEnabled
    }

    /**
     * Both counters increase, but onAuthRestrictionDisabled resets only the admin one. The
     * persistent count, which appears in the failure message, survives that reset. With max 3 and
     * lockout 5, the third failure at time t sets lockedUntil to t + 300000. Each later failure
     * while the count is still at least 3 restarts the lockout from that attempt's time.
     */
    fun incrementFailedPasswordAttempts(currTime: Long) {
        adminModeStorage.persistentFailedPasswordAttempts = adminModeStorage.persistentFailedPasswordAttempts + 1
        adminModeStorage.adminFailedPasswordAttempts = adminModeStorage.adminFailedPasswordAttempts + 1

        if (adminModeStorage.isFailedPasswordAttemptRestrictionEnabled &&
            adminModeStorage.adminFailedPasswordAttempts >= adminModeStorage.maxFailedAdminPasswordAttempts
        ) {
            adminModeStorage.lockedUntil = currTime + TimeUnit.MINUTES.toMillis(adminModeStorage.lockoutTimeMinutes)
        }
    }

    /**
     * Full reset, called after a correct password: both counters and the lockout.
     */
    fun clearFailedPasswordCount() {
        adminModeStorage.adminFailedPasswordAttempts = 0
        adminModeStorage.persistentFailedPasswordAttempts = 0
        adminModeStorage.lockedUntil = 0L
    }

    /**
     * Clears the lock and the admin counter but keeps persistentFailedPasswordAttempts.
     */
    fun onAuthRestrictionDisabled() {
        adminModeStorage.lockedUntil = 0L
        adminModeStorage.adminFailedPasswordAttempts = 0
    }

    protected abstract fun startProgressDialog()

    protected abstract fun closeProgressDialog()

    protected abstract fun startMainActivity()

    /**
     * Feature rollback request sent through sendMessageAsync. The Silently variants below call
     * sendMessage instead, which is declared to throw MessageBusException, and they skip the
     * dialog and server reports.
     */
    protected open fun enterAdminModeInternal() {
        messageBus.sendMessageAsync(
            Message.forDestinationAndAction(Messages.Destinations.FEATURE, "rollback"),
            Senders.continueOnFailure()
        )
    }

    protected open fun enterUserModeInternal() {
        messageBus.sendMessageSilently(
            Message.forDestinationAndAction(Messages.Destinations.FEATURE, "apply"),
            Senders.continueOnFailure()
        )
    }

    @Throws(MessageBusException::class)
    open fun enterAdminModeSilently() {
        messageBus.sendMessage(
            Message.forDestinationAndAction(Messages.Destinations.FEATURE, "rollback"),
            Senders.continueOnFailure()
        )
    }

    @Throws(MessageBusException::class)
    open fun enterUserModeSilently() {
        messageBus.sendMessage(
            Message.forDestinationAndAction(Messages.Destinations.FEATURE, "apply"),
            Senders.continueOnFailure()
        )
    }

    /**
     * @param correctPasswordHash password retrieved from the dpc storage
     * @param enteredPasswordHash password entered by the user
     * @param logToDs report message to server when correctPassword is empty
     * @return true if the entered and correct pwds match, and false otherwise
     */
    private fun checkEnteredPassword(
        correctPasswordHash: String,
        enteredPasswordHash: String,
        logToDs: Boolean = false
    ): Boolean {
        // An empty stored hash never matches, not even an empty entry.
        if (correctPasswordHash == "") {
            // Admin / Unlock password is empty, DS msg: No Admin password in prefs
            if (logToDs) {
                messageBus.sendMessageSilently(
                    dsMessageMaker.make(
                        stringRetriever.getSystemString(SystemString.DEVICE_ADMIN_PASSWORD_NOT_FOUND),
                        McEvent.CUSTOM_MESSAGE
                    )
                )
            }
            return false
        }

        // Case-insensitive, so hex digests match regardless of letter case.
        return correctPasswordHash.equals(enteredPasswordHash, ignoreCase = true)
    }

    override fun receive(message: Message) {
        // The first matching branch wins. The action checks come before the destination checks, so
        // any message with action "rollback" or "apply" only sets the flag, whatever its
        // destination. This includes the FEATURE messages sent by the enter methods, if they are
        // delivered back here.
        when {
            message.action == "rollback" -> {
                setAdminMode(true)
            }

            message.action == "apply" -> {
                setAdminMode(false)
            }

            message.destination == Messages.Destinations.LIFECYCLE_POST_STARTUP -> {
                enterUserMode()
            }

            message.destination == Messages.Destinations.AGENT_WIPE -> {
                // Resets stored admin-mode data when the agent is wiped. The flow is not updated
                // here.
                adminModeStorage.wipe()
            }

            message.isSameDestinationAndAction("net.quaritor.mobicontrol.ADMIN_MODE", "start") -> {
                switchToAdminMode()
            }

            message.isSameDestination(Messages.Destinations.PROGRESS_COMPLETE) -> {
                // The final step of switchToAdminMode. It also runs for a PROGRESS_COMPLETE
                // message from any other sender.
                closeProgressDialog()
                startMainActivity()
            }
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(AdminModeManager::class.java)
    }
}
