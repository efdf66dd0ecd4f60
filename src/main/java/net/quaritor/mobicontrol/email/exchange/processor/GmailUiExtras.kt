/*
 * Defines two intent action strings, one for the Gmail create case and one for the delete case, as
 * compile-time constants.
 */
package net.quaritor.mobicontrol.email.exchange.processor

class GmailUiExtras {
    /**
     * Intent actions for launching the Gmail application.
     */
    companion object {
        const val ACTION_LAUNCH_GMAIL_APPLICATION_FOR_CREATE = "net.quaritor.mobicontrol.ACTION_LAUNCH_GMAIL_APPLICATION_CREATE"
        const val ACTION_LAUNCH_GMAIL_APPLICATION_FOR_DELETE = "net.quaritor.mobicontrol.ACTION_LAUNCH_GMAIL_APPLICATION_DELETE"
    }
}
