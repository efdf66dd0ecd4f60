/*
 * An AdminModeManager for an agent with no admin screens. Each overridden hook writes a log line
 * and shows nothing. The storage, strings, message maker and bus go unchanged to the base
 * constructor.
 */
package net.quaritor.mobicontrol.admin

import com.google.inject.Inject
import net.quaritor.mobicontrol.ds.message.DsMessageMaker
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.strings.StringRetriever
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Admin mode for an agent without admin screens: the password comes in through [tryEnterAdminMode], and the
 * dialog steps are logged.
 */
class DefaultAdminModeManager @Inject constructor(
    adminModeStorage: AdminModeStorage,
    stringRetriever: StringRetriever,
    dsMessageMaker: DsMessageMaker,
    messageBus: MessageBus
) : AdminModeManager(adminModeStorage, stringRetriever, dsMessageMaker, messageBus) {

    /**
     * No password prompt is shown.
     */
    override fun attemptAdminMode() {
        LOGGER.info("admin mode requested; waiting for the admin password")
    }

    override fun showLockdownInvalidPassword() {
        LOGGER.warn("invalid admin password")
    }

    override fun startProgressDialog() {
        LOGGER.debug("entering admin mode")
    }

    override fun closeProgressDialog() {
        LOGGER.debug("admin mode entered")
    }

    /**
     * No activity is started.
     */
    override fun startMainActivity() {
        LOGGER.debug("no main screen to start")
    }

    companion object {
        /**
         * Because the logger is in the companion object, all instances share one logger.
         */
        private val LOGGER: Logger = LoggerFactory.getLogger(DefaultAdminModeManager::class.java)
    }
}
