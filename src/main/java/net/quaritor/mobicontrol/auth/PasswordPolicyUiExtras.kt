package net.quaritor.mobicontrol.auth

import net.quaritor.mobicontrol.messagebus.MessageData

/**
 * Password status according to the Password Policy feature.
 * This values are sent in a {@link MessageData} under {@link #PASSWORD_STATUS_KEY}
 */
class PasswordPolicyUiExtras {
    companion object {
        /**
         * Senders and readers must use this same key to exchange the status.
         */
        const val PASSWORD_STATUS_KEY = "password_status"

        /**
         * User's password is created based on the minimum password age value and the result of age check is positive.
         */
        const val PASSWORD_AGE_OK: Int = 0

        /**
         * Password expiration notification is received from the server but user has not changed it yet.
         */
        const val PASSWORD_EXPIRING: Int = 1

        /**
         * Password's age is greater than the maximum password age that was set on the server.
         */
        const val PASSWORD_EXPIRED: Int = 2

        /**
         * Password is expired and client is locked to prompt user to update password out of MobiControl UI.
         */
        const val PASSWORD_ADMIN_PROMPT_CHANGE: Int = 3

        /**
         * The value is stored as given under PASSWORD_STATUS_KEY; nothing checks that it is one of
         * the PASSWORD_* constants above.
         */
        fun createMessageData(passwordStatusValue: Int) = MessageData().apply {
            putInt(PASSWORD_STATUS_KEY, passwordStatusValue)
        }
    }
}
