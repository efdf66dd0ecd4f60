/*
 * Turns cached data-collection records into binary messages. For each collected item, the engine's
 * stored records are fetched, and a header plus the concatenated record data are written into one
 * message buffer. That message is sent, and the buffer is then reset for the next item. Subclasses
 * supply the rest of the strategy and may override the header layout.
 */
package net.quaritor.comm

import com.google.inject.Inject
import java.io.IOException
import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.mobicontrol.datacollection.CollectedItem
import net.quaritor.mobicontrol.datacollection.DataCollectionEngine
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord
import net.quaritor.mobicontrol.util.DateTimeUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class BinaryDataStatRequest @Inject
constructor(commMessageSender: CommMessageSender,
            private val dataCollectionEngine: DataCollectionEngine) : BinaryDataMsgStrategy(commMessageSender) {

    @Throws(IOException::class)
    protected fun serializeCachedData(collectedItems: Iterable<CollectedItem>, subType: CommBinaryDataSubType) {
        val message = CommBinaryDataMsg(subType.id)

        for (item in collectedItems) {
            val buffer = message.binary

            val collectedRecords = dataCollectionEngine.getCollectedDataForItem(item)

            // Items with no records are skipped, so they produce no message, and an empty iterable
            // sends nothing.
            if (!collectedRecords.isEmpty()) {
                LOGGER.info("item [{}] records [{}] will be sent to DS", item.id, collectedRecords.size)

                // Payload size for the header: for example, records of lengths 10 and 15 give 25.
                var recordsSize = 0
                for (collectedDataRecord in collectedRecords) {
                    recordsSize += collectedDataRecord.data.length
                }

                // The header's item id and type are taken from the first record only.
                buildMessageHeader(buffer, collectedRecords[0], recordsSize)

                buildPayload(buffer, collectedRecords)

                sendMessage(message)

                // The same message object is reused for every item, so clearing its buffer keeps
                // this item's bytes out of the next message.
                buffer.reset()
            }
        }
    }

    // Writes the header as a long holding the current time converted to Windows time, followed by
    // ints for payload size, item id and record type id.
    protected open fun buildMessageHeader(buffer: SotiDataBuffer, record: CollectedDataRecord, recordsSize: Int) {
        buffer.writeLong(DateTimeUtils.convertJavaTimeToWindowsTime(System.currentTimeMillis()))
        buffer.writeInt(recordsSize)
        buffer.writeInt(record.itemId)
        buffer.writeInt(record.type.id())
    }

    companion object {

        private val LOGGER: Logger = LoggerFactory.getLogger(BinaryDataStatRequest::class.java)

        @Throws(IOException::class)
        private fun buildPayload(buffer: SotiDataBuffer, collectedRecords: List<CollectedDataRecord>) {
            for (collectedDataRecord in collectedRecords) {
                val stringBuffer = collectedDataRecord.data
                // Only the first length entries of each record's backing buffer are copied, so
                // spare capacity is not sent.
                buffer.write(stringBuffer.buffer, 0, stringBuffer.length)
            }
        }
    }

}
