/*
 * Builds a request message of type 26 that reports VPN script status entries for one device.
 * Callers add entries through addReportMessage; each entry becomes a key-value string at once and
 * is kept in insertion order. serialize writes the device id as a key-value string, followed by
 * all entries packed into a nested buffer. deserialize refills the same fields from a buffer and
 * replaces any entries already held.
 */
package net.quaritor.comm

import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.mobicontrol.util.KeyValueString
import org.slf4j.LoggerFactory
import java.io.IOException

class CommScriptVpnStatusMsg(
    private var deviceId: String
) : CommMsgBase(26) {

    private val logger = LoggerFactory.getLogger(javaClass)

    /**
     * A list containing the report messages, each holding the payload type, error code and the optional
     * script parameter and container id.
     */
    private val reportMessageList: MutableList<String> = mutableListOf()

    init {
        // this is a request
        setRequest()
    }

    /**
     * The payload type is always ANDROID_SOTI_VPN. A null or empty scriptParam or containerId is
     * left out of the entry rather than written as an empty value.
     */
    fun addReportMessage(
        status: Int,
        scriptParam: String? = null,
        containerId: String? = null
    ) {
        val reportMessage = KeyValueString().apply {
            addInt(PAYLOAD_TYPE_KEY, ANDROID_SOTI_VPN)
            addInt(ERROR_KEY, status)
            if (!scriptParam.isNullOrEmpty()) {
                addString(PARAM_KEY, scriptParam)
            }
            if (!containerId.isNullOrEmpty()) {
                addString(CONTAINER_ID_KEY, containerId)
            }
        }
        reportMessageList.add(reportMessage.toString())
    }

    override fun toString(): String =
        "[pack]CommInstallStatusMsg{reportMessageList=$reportMessageList}"

    @Throws(IOException::class)
    override fun serialize(buf: SotiDataBuffer): Boolean {
        val kv = KeyValueString().apply {
            addString(DEVICE_ID_KEY, deviceId)
        }
        buf.writeString(kv.toString())

        // Entries are collected in a separate buffer, rewound after writing, and then appended to
        // buf as one block.
        val rep = SotiDataBuffer()
        reportMessageList.forEach {
            rep.writeString(it)
        }
        rep.rewind()
        buf.writeBuffer(rep)
        return true
    }

    @Throws(IOException::class)
    override fun deserialize(buf: SotiDataBuffer): Boolean {
        deviceId = buf.readString()
        buf.readInt()

        // Read error string until nothing to read
        reportMessageList.clear()
        try {
            // The loop has no other exit. Reading continues until readString throws IOException at
            // the end of the data; that exception is logged and the method still returns true.
            while (true) {
                val str = buf.readString()
                reportMessageList.add(str)
            }
        } catch (ex: IOException) {
            logger.error("Caught IOException: ${ex.message}")
        }

        return true
    }
}

const val ANDROID_SOTI_VPN = 944
private const val DEVICE_ID_KEY = "ID"
private const val PAYLOAD_TYPE_KEY = "PayloadType"
private const val ERROR_KEY = "Error"
private const val PARAM_KEY = "Param"
private const val CONTAINER_ID_KEY = "ContainerId"
