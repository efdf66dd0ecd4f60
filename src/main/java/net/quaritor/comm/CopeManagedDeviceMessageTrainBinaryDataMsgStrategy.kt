/*
 * Strategy that serializes each incoming binary data message into a fresh buffer and hands the raw
 * bytes to the profile service; this method sends nothing back.
 */
package net.quaritor.comm

import com.google.inject.Inject
import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService

/**
 * Passes stored binary data messages to the COPE managed device profile service.
 */
class CopeManagedDeviceMessageTrainBinaryDataMsgStrategy @Inject constructor(
    private val profileService: CopeManagedDeviceProfileService,
    commMessageSender: CommMessageSender
) : BinaryDataMsgStrategy(commMessageSender) {

    override fun processMessage(binaryMessage: CommBinaryDataMsg) {
        SotiDataBuffer().let { binaryBuffer ->
            if (binaryMessage.store(binaryBuffer)) profileService.processCommMessage(binaryBuffer.buffer)
        }
    }

}
