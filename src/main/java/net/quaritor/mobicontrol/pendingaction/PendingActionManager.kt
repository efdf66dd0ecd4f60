/*
 * PendingActionManager keeps the list of pending actions in PendingActionStorage and keeps the
 * user-facing alert in step with it. Each delete or modify call changes storage and then calls
 * refreshNotificationStatus, which either cancels the alert or shows it again, then always posts
 * REFRESH_ACTIVITY. A successful add only sends PENDING_ACTION_ADDED and does not refresh the
 * alert itself. The alert goes through PendingActionHandler unless admin mode and device
 * administration are both active, in which case only a PENDING_ACTION_NOTIFICATION bus message is
 * sent. Public methods lock this instance, and because the lock is reentrant, nested calls such as
 * add into getPendingActions do not block.
 */
package net.quaritor.mobicontrol.pendingaction

import com.google.inject.Inject
import net.quaritor.mobicontrol.Messages
import net.quaritor.mobicontrol.admin.AdminModeManager
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager
import net.quaritor.mobicontrol.agent.AgentManager
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Use this class to add any new pending action with specified type.
 */
open class PendingActionManager @Inject constructor(
    private val pendingActionHandler: PendingActionHandler,
    private val pendingActionStorage: PendingActionStorage,
    private val messageBus: MessageBus,
    private val adminModeManager: AdminModeManager,
    private val agentManager: AgentManager,
    private val deviceAdministrationManager: DeviceAdministrationManager
) {

    @Synchronized
    fun showPendingActionActivity() {
        pendingActionHandler.showPendingActionActivity()
    }

    @Synchronized
    fun cancelPendingActionNotification() {
        pendingActionHandler.cancelPendingActionNotification()
    }

    @Synchronized
    fun add(pendingAction: PendingAction) {
        // Duplicates are detected only by exact description match, so an action whose description
        // is null is always stored, even if an identical one already exists.
        val pendingActionDescription = pendingAction.description
        if (pendingActionDescription != null) {
            val exists = findByDescription(pendingActionDescription)
            if (exists) {
                LOGGER.warn(PENDING_ACTION_EXIST_STRING, pendingAction)
                // A duplicate is not stored again, but the alert is re-shown with refreshing set
                // to true.
                refreshNotificationStatus()
            } else {
                LOGGER.debug("Storing pending action: {}", pendingAction)
                pendingActionStorage.store(pendingAction)
                messageBus.sendMessageSilently("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED")
            }
        } else {
            LOGGER.debug("Storing pending action: {}", pendingAction)
            pendingActionStorage.store(pendingAction)
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED")
        }
        LOGGER.debug("Pending action was added")
    }

    /**
     * Add pending action if another action of the same type not exist
     */
    @Synchronized
    fun addIfTypeNotExist(pendingAction: PendingAction) {
        // This stores directly and skips add's description check, so the only thing that blocks a
        // store here is an existing action of the same type.
        val pendingActionType = pendingAction.type
        if (getPendingActionsByType(pendingActionType).isEmpty()) {
            LOGGER.debug("Storing pending action: {}", pendingAction)
            pendingActionStorage.store(pendingAction)
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED")
            LOGGER.debug("Pending action was added")
        } else {
            LOGGER.debug(PENDING_ACTION_EXIST_STRING, pendingAction)
        }
    }

    /**
     * Add pending action if no action of the same type exists, otherwise do nothing
     */
    @Synchronized
    fun addIfNotExists(pendingAction: PendingAction) {
        val pendingActionType = pendingAction.type
        // Both checks apply: if no action of type T exists but another action has the same
        // description, add still skips the store and only refreshes the alert.
        if (getPendingActionsByType(pendingActionType).isEmpty()) {
            add(pendingAction)
        } else {
            LOGGER.debug(PENDING_ACTION_EXIST_STRING, pendingAction)
        }
    }

    @Synchronized
    fun delete(pendingAction: PendingAction) {
        LOGGER.debug("Delete pending action: {}", pendingAction)
        pendingActionStorage.delete(pendingAction)
        refreshNotificationStatus()
        LOGGER.debug("Pending action was deleted")
    }

    @Synchronized
    fun deleteByType(type: PendingActionType) {
        LOGGER.debug("Delete pending action of type {}", type)
        pendingActionStorage.deleteByType(type)
        refreshNotificationStatus()
        LOGGER.debug("Pending action of type {} was deleted", type)
    }

    @Synchronized
    fun deleteAll() {
        LOGGER.debug("Delete all pending actions")
        pendingActionStorage.deleteAll()
        refreshNotificationStatus()
        LOGGER.debug("All pending actions are deleted")
    }

    @Synchronized
    fun deleteById(id: String?) {
        LOGGER.debug("Delete pending action {}", id)
        // A null id only logs the first message; storage, the alert and the activity are left
        // untouched.
        id?.let {
            pendingActionStorage.deleteById(it)
            refreshNotificationStatus()
            LOGGER.debug("Pending action {} was deleted", id)
        }
    }

    @Synchronized
    fun modifyActionBundleById(id: String, bundleValue: String?) {
        LOGGER.debug("Modify action of pending action {}", id)
        pendingActionStorage.modifyActionExtraBundleData(id, bundleValue)
        refreshNotificationStatus()
        LOGGER.debug("Action of pending action {} was modified", id)
    }

    @Synchronized
    fun modifyDescriptionById(id: String, description: String) {
        LOGGER.debug("Modify description of pending action {}", id)
        pendingActionStorage.modifyDescription(id, description)
        refreshNotificationStatus()
        LOGGER.debug("Description of pending action {} was modified", id)
    }

    @Synchronized
    fun getPendingActions(): List<PendingAction> {
        return pendingActionStorage.allActions
    }

    @Synchronized
    fun getPendingActionsByType(type: PendingActionType): List<PendingAction> {
        return pendingActionStorage.getActionsByType(type)
    }

    @Synchronized
    fun hasPendingActions(): Boolean {
        return getPendingActions().isNotEmpty()
    }

    @Synchronized
    fun hasPendingActionsByType(pendingActionType: PendingActionType): Boolean {
        return pendingActionStorage.getActionsByType(pendingActionType).isNotEmpty()
    }

    @Synchronized
    fun refreshNotificationStatus(isRefreshing: Boolean) {
        // An empty list cancels through the handler, which also posts PENDING_ACTION_NOTIFICATION.
        // The REFRESH_ACTIVITY message below is sent in both branches.
        if (getPendingActions().isEmpty()) {
            LOGGER.debug("No pending actions found - cleaning up.")
            cancelPendingActionNotification()
        } else {
            LOGGER.debug("Pending actions found - showing messagebus.")
            showPendingActionNotification(isRefreshing)
        }
        LOGGER.debug("Sending refresh activity message")
        messageBus.sendMessageSilently(
            Message.forDestinationAndAction(
                Messages.Destinations.REFRESH_ACTIVITY,
                "apply"
            )
        )
    }

    @Synchronized
    fun refreshNotificationStatus() {
        // Every mutation path uses this overload, so it always counts as a refresh. With a handler
        // built on BasePendingActionHandler, sound and vibration are then skipped unless every
        // pending action's type has isBuzzOnRefresh set.
        refreshNotificationStatus(true)
    }

    @Synchronized
    fun showPendingActionNotification(refreshing: Boolean) {
        // Same test as BasePendingActionHandler.isInUserMode. It is false only when admin mode and
        // device administration are both active, and then the same bus message the base handler
        // would send is posted directly.
        if (isProceedUserAction()) {
            pendingActionHandler.showPendingActionNotification(
                getPendingActions(),
                { pendingAction: PendingAction -> pendingAction.type.isBuzzOnRefresh },
                refreshing
            )
        } else {
            messageBus.sendMessageAsync(Message.forDestination(Messages.Destinations.PENDING_ACTION_NOTIFICATION));
        }
    }

    /**
     * @return true if any pending action requires immediate user interaction required
     * false otherwise
     */
    private val isUiPopupRequired: Boolean
        get() = getPendingActions().any { pendingAction -> pendingAction.type.isImmediate }

    /**
     * @return true if any pending action is restrictive
     * false otherwise
     */
    @Synchronized
    fun hasAnyRestrictiveActions(): Boolean {
        // Same result as any over isRestrictive, so an empty list gives false.
        for (pendingAction in getPendingActions()) {
            if (pendingAction.type.isRestrictive) {
                return true
            }
        }
        return false
    }

    @Synchronized
    fun showActivityIfUiRequired() {
        // Nothing happens until at least one action exists and the agent has received its config.
        // Cancelling first removes the current alert before it is shown again.
        if (getPendingActions().isNotEmpty() && agentManager.isConfigReceived) {
            LOGGER.debug("Reminding user about pending policies.")
            cancelPendingActionNotification()
            showPendingActionNotification(true)
            // The activity opens only when some action's type has isImmediate set; otherwise the
            // user sees the alert alone.
            if (isUiPopupRequired) {
                showPendingActionActivity()
            }
        }
    }

    @Synchronized
    fun contains(action: PendingAction): Boolean {
        // Searches only actions of the same type and relies on PendingAction equality, so two
        // actions of different types never match.
        return getPendingActionsByType(action.type).contains(action)
    }

    /**
     * The annotation locks the property getter, and each read filters a fresh copy of the stored
     * list.
     */
    @get:Synchronized
    val immediateActionItems: List<PendingAction>
        get() = getPendingActions().filter { pendingAction -> pendingAction.type.isImmediateItem }

    @Synchronized
    fun startPendingAction(action: PendingAction) {
        // Only the action's message is sent. The action stays in storage until it is deleted
        // through one of the delete methods.
        messageBus.sendMessageSilently(action.message)
    }

    /**
     * @return true when not in admin mode or device administration is inactive, false otherwise
     */
    private fun isProceedUserAction(): Boolean {
        return !adminModeManager.isAdminMode || !deviceAdministrationManager.isAdminActive
    }

    private fun findByDescription(description: String): Boolean {
        // Linear scan using exact, case-sensitive string equality; it returns on the first match.
        for (pendingAction in getPendingActions()) {
            if (description == pendingAction.description) {
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * Used as an SLF4J pattern, so the {} placeholder is filled with the action's toString.
         */
        private const val PENDING_ACTION_EXIST_STRING = "Pending action already exists: {}"

        private val LOGGER: Logger = LoggerFactory.getLogger(PendingActionManager::class.java)
    }
}
