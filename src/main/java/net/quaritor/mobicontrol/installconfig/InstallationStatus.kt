package net.quaritor.mobicontrol.installconfig

/**
 * Installation status description
 *
 * !!! DO NOT CHANGE ORDER OF VALUES !!!
 */
enum class InstallationStatus {
    /**
     * Values are sent by ordinal, so each position is part of the message content.
     */
    UNDEFINED, PENDING_USER_ACTION, DEFERRED, SUCCESS, SUCCESS_WAIT_UNTIL_RESTART, FAILURE;
}
