/*
 * Script command that takes exactly one existing directory path and looks it up in the
 * shared-folder map. If a pending action type is found, it queues a folder-access pending action
 * carrying the path and shows the pending action screen. An invalid path is logged and also sent
 * on the message bus as a warning. A valid path with no map entry still returns OK, with nothing
 * queued.
 */
package net.quaritor.mobicontrol.script.command

import javax.inject.Inject
import net.quaritor.comm.McEvent
import net.quaritor.mobicontrol.ds.message.DsMessageMaker
import net.quaritor.mobicontrol.ds.message.LogLevel
import net.quaritor.mobicontrol.environment.FileSystem
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.messagebus.MessageData
import net.quaritor.mobicontrol.pendingaction.PendingAction
import net.quaritor.mobicontrol.pendingaction.PendingActionManager
import net.quaritor.mobicontrol.pendingaction.PendingActionType
import net.quaritor.mobicontrol.script.ScriptCommand
import net.quaritor.mobicontrol.script.ScriptResult
import net.quaritor.mobicontrol.strings.StringRetriever
import net.quaritor.mobicontrol.strings.SystemString
import net.quaritor.mobicontrol.util.AndroidSharedFolderMapManager
import org.slf4j.LoggerFactory

/**
 * Requests user's approval to grant access to particular folder.
 */
class FileAccessCommand @Inject constructor(private val pendingActionManager: PendingActionManager,
                                            private val stringRetriever: StringRetriever,
                                            private val androidSharedFolderMapManager: AndroidSharedFolderMapManager,
                                            private val fileSystem: FileSystem,
                                            private val dsMessageMaker: DsMessageMaker,
                                            private val messageBus: MessageBus
                                            ) : ScriptCommand {

    override fun execute(arguments: Array<String>): ScriptResult {
        // The check uses !=, so two or more arguments fail here just as zero does.
        if (arguments.size != ARGUMENTS_LENGTH) {
            LOGGER.error("Not enough arguments for {} command", NAME)
            return ScriptResult.FAILED
        }

        val folderPath = arguments[FOLDER_PATH_INDEX]

        // The non-short-circuit or evaluates both checks. The path must both exist and be a
        // directory, so a regular file fails here.
        if (!fileSystem.isFileExist(folderPath) or !fileSystem.isDirectory(folderPath)) {
            logInvalidPath()
            return ScriptResult.FAILED
        }

        val messageData = MessageData().apply { putString(KEY, folderPath) }

        // If getMap returns null or the map has no entry for this path, nothing is queued, no
        // activity is shown, and the result is still OK.
        androidSharedFolderMapManager.getMap()?.get(folderPath)?.let { pendingActionType ->
            val pendingAction = createPendingAction(pendingActionType, folderPath, messageData)
            // The activity is shown whatever addIfTypeNotExist does with the action, because its
            // outcome is not checked.
            pendingActionManager.addIfTypeNotExist(pendingAction)
            pendingActionManager.showPendingActionActivity()
        }

        return ScriptResult.OK
    }

    /**
     * The title string is formatted with the folder path, while the description string takes no
     * arguments. The path also travels in messageData under KEY.
     */
    private fun createPendingAction(pendingActionType: PendingActionType, folderPath: String, messageData: MessageData) = PendingAction(
            pendingActionType,
            stringRetriever.getSystemString(SystemString.GRANT_FOLDER_ACCESS_PENDING_ACTION_TITLE, folderPath),
            stringRetriever.getSystemString(SystemString.GRANT_FOLDER_ACCESS_PENDING_ACTION_DESCRIPTION),
            messageData
    )

    /**
     * The localized INVALID_FOLDER_PATH text is sent silently over the message bus as a
     * custom-message event at WARN level, while the local log gets a fixed English line.
     */
    private fun logInvalidPath() {
        val systemStringForInvalidPath = stringRetriever.getSystemString(SystemString.INVALID_FOLDER_PATH)
        LOGGER.error("Invalid folder path")
        messageBus.sendMessageSilently(dsMessageMaker.make(systemStringForInvalidPath, McEvent.CUSTOM_MESSAGE, LogLevel.WARN))
    }

    companion object {
        const val NAME = "request_folder_access"

        const val ARGUMENTS_LENGTH = 1
        const val FOLDER_PATH_INDEX = 0
        private const val KEY = "key"

        private val LOGGER = LoggerFactory.getLogger(FileAccessCommand::class.java)
    }
}
