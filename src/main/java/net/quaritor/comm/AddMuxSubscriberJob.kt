/*
 * Suspends in processMuxIncoming for the given uuid and subscriber.
 */
package net.quaritor.comm

import net.quaritor.comm.mux.CommMuxSubscriber

internal suspend fun CommClient.addMuxSubscriberJob(uuid: String, subscriber: CommMuxSubscriber) {
    processMuxIncoming(uuid, subscriber)
}
