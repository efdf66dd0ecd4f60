/*
 * Declares one operation whose failure is signalled by CommMuxSubscriberFixException.
 */
package net.quaritor.comm

interface CommMuxSubscriberFixManager {
    @Throws(CommMuxSubscriberFixException::class)
    fun fixSubscriber()
}
