/*
 * Frames COMM message bodies for the wire and parses them back. store asks the subclass's
 * serialize for the body, may zlib-compress it and, for version 1, XOR-mask it. It then writes a
 * CommMsgHeader and patches in the total size and, for version 1, a 16-bit checksum. load reverses
 * this: it reads the header, checks size and checksum, enforces signatures through a
 * SignatureVerifier, unmasks and decompresses, and hands the body to the subclass's deserialize.
 * The header's flags word carries both the request/response/notify kind and the bits that say
 * which optional fields and transformations are present.
 */
package net.quaritor.comm

import com.google.common.annotations.VisibleForTesting
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.SecureRandom
import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.comm.util.Endianness
import net.quaritor.comm.util.SotiUtilsZlib
import org.slf4j.LoggerFactory

/**
 * The base class for all COMM messages.
 *
 * A message consists of a header (see [CommMsgHeader]) followed by the message body.
 * The body may be compressed (MF_COMPRESSED) and, for COMM V1.0, encrypted (MF_ENC_STD).
 */
@Suppress("WeakerAccess", "MagicNumber", "ComplexMethod")
abstract class CommMsgBase {
    val header: CommMsgHeader
    var connId: Int
    /**
     * Compression level; 0 turns compression off.
     */
    var compressLevel: Int
    /**
     * Fixed at MC_ENCRYPT_DEF by both constructors; store masks version 1 bodies only when it
     * equals MC_ENCRYPT_STD.
     */
    private val encryptMethod: Int

    /**
     * Wraps an existing header by reference, so flag and sequence changes made through this
     * message show up in that header object.
     */
    protected constructor(header: CommMsgHeader) {
        this.header = header
        connId = -1
        compressLevel = MC_COMPRESS_DEF
        encryptMethod = MC_ENCRYPT_DEF
    }

    /**
     * Starts from a fresh header with priority 1 and empty flags, so the message begins as a
     * request.
     */
    constructor(type: Int) {
        header = CommMsgHeader(type)
        connId = -1
        compressLevel = MC_COMPRESS_DEF
        encryptMethod = MC_ENCRYPT_DEF
    }

    /**
     * A message is a request when neither MT_RESPONSE nor MT_NOTIFY is set in the header flags.
     */
    open fun isRequest(): Boolean = !isResponse && !isNotify

    open fun getType(): Int {
        return header.type
    }

    /**
     * Reads and writes go straight to the header; the message keeps no copy of its own.
     */
    open var seqId: Int
        get() = header.seqId
        set(seqId) {
            header.seqId = seqId
        }

    open val sessionId: Int
        get() = header.sessionId

    open val isNotify: Boolean
        get() = header.flags and MT_NOTIFY == MT_NOTIFY

    open fun setNotify() {
        // Clears both kind bits before setting MT_NOTIFY, so a message is never flagged as
        // response and notification at once; all other flag bits are untouched.
        header.flags = header.flags and (MT_RESPONSE or MT_NOTIFY).inv() or MT_NOTIFY
    }

    open val isResponse: Boolean
        get() = header.flags and MT_RESPONSE == MT_RESPONSE

    open fun setResponse() {
        // Same pattern as setNotify, leaving only MT_RESPONSE set among the two kind bits.
        header.flags = header.flags and (MT_RESPONSE or MT_NOTIFY).inv() or MT_RESPONSE
    }

    open fun setRequest() {
        // Clearing both kind bits is what makes isRequest true.
        header.flags = header.flags and (MT_RESPONSE or MT_NOTIFY).inv()
    }

    open val isCompressed: Boolean
        get() = header.flags and MF_COMPRESSED != 0

    open val isEncrypted: Boolean
        get() = header.flags and MF_ENC_STD != 0

    /**
     * Reflects the process-wide supported version from ConnectionSettingsProvider, not anything
     * stored in this message.
     */
    open val isComm: Boolean
        get() = ConnectionSettingsProvider.supportedVersion == MCVER_1

    open val hasSignature: Boolean
        get() = header.flags and HAS_SIGNATURE != 0

    override fun toString(): String {
        return "[Type: " + getType() +
                ", Flags: {Response: " + isResponse +
                ", Notification: " + isNotify +
                ", Compressed: " + isCompressed +
                ", Encrypted: " + isEncrypted +
                "} Session Id: " + sessionId +
                ", Sequence Id: " + seqId +
                ", Has Signature: " + hasSignature +
                ']'
    }

    @Throws(IOException::class)
    @Synchronized
    open fun store(stream: SotiDataBuffer): Boolean {
        // Uses the globally configured version; the overload below lets a caller pick version 1 or
        // version 2 framing explicitly.
        return store(stream, ConnectionSettingsProvider.supportedVersion)
    }

    @Throws(IOException::class)
    @Synchronized
    open fun store(stream: SotiDataBuffer, commVersion: Int): Boolean {
        LOGGER.info(
            "Start to store msg {} by using COMM{}",
            this,
            ConnectionSettingsProvider.supportedVersion
        )

        // Masking with 0xF keeps MT_RESPONSE, MT_NOTIFY, HAS_PRIORITY and HAS_SEQ_ID. It drops
        // MF_COMPRESSED, MF_ENC_STD, HAS_ERROR_CODE and HAS_SIGNATURE, so a message stored twice
        // does not keep the previous run's compression or encryption bits. For version 2,
        // checkFlags then re-adds the optional-field bits from the field values.
        header.flags = header.flags and 0xF //reset the flags for each serialization

        val msgBuffer = SotiDataBuffer()
        msgBuffer.version = commVersion
        serialize(msgBuffer) //first serialize the main payload
        // Uncompressed body size; this is what goes into msgLength, so the reader can bound the
        // decompressed size.
        val nMsgSize = msgBuffer.length
        // Bodies of 100 bytes or less are sent raw. Example: a 500-byte body that compresses to
        // 120 bytes is replaced and flagged; if it came out at 520 bytes, the raw body is kept and
        // MF_COMPRESSED stays clear.
        if (compressLevel != MC_COMPRESS_OFF && nMsgSize > COMM_COMPRESS_THRESHOLD) {
            // The same flag is passed to uncompressData in load, so both sides agree on the zlib
            // stream header style for the frame's version.
            val hasHeaderV1_5 = commVersion != MCVER_1
            val yCompressedData: ByteArray = SotiUtilsZlib.compressData(
                msgBuffer.buffer,
                0,
                msgBuffer.length,
                hasHeaderV1_5
            )
            val nCompressedSize = yCompressedData.size
            if (nCompressedSize < nMsgSize) {
                header.flags = header.flags or MF_COMPRESSED
                //we need to use the compressed data
                msgBuffer.reset()
                msgBuffer.writeBytes(yCompressedData)
            }
        }

        if (commVersion == MCVER_1) {
            // HEADER_VERSION_1_0

            // holds the encryption mask, obscured with a constant
            val cryptBuffer = SotiDataBuffer()
            // An empty body gets neither masking nor a mask word, so MF_ENC_STD and the four-byte
            // mask always appear together.
            if (encryptMethod == MC_ENCRYPT_STD && msgBuffer.length > 0) {
                header.flags = header.flags or MF_ENC_STD
                val randomNum = SecureRandom()
                randomNum.setSeed(System.currentTimeMillis())
                // A new random mask is drawn on each store; only an obscured copy of it is sent
                // ahead of the body, and load derives the XOR key from that copy.
                val mask = randomNum.nextInt()
                encrypt(
                    msgBuffer.buffer,
                    0,
                    msgBuffer.length,
                    ENCRYPTION_MAGIC_NUMBER xor mask
                )
                cryptBuffer.writeInt(mask xor 0xFFBA985C.toInt())
            }

            // Any previous content is discarded and the frame starts at offset 0, which the size
            // patch and the checksum range below rely on.
            stream.reset()
            stream.version = MCVER_1
            // Version 1 keeps this length in little-endian order; load reverses it before
            // comparing.
            header.msgLength = Endianness.toLittleEndian(nMsgSize)

            // The checksum slot must be zero while the checksum is computed over the whole frame;
            // load zeroes the same slot before recomputing.
            header.checksum = 0
            header.sig = COMM_MSGSIG
            // The size field is written with its current value here and overwritten with the real
            // frame length once the body is appended.
            header.serialize(stream)
            // checksum location
            val nChecksumOffset = stream.length - SIZE_OF_INT
            // Version 1 frame order: header, then the four-byte obscured mask (only when
            // encrypted), then the body.
            stream.write(cryptBuffer.buffer, 0, cryptBuffer.length)
            stream.write(msgBuffer.buffer, 0, msgBuffer.length)
            // final update of length
            stream.updateInt(stream.length, 0)
            // calculate the checksum
            stream.updateShort(
                Checksum.calcChecksum(stream.buffer, 0, stream.length).toShort(),
                nChecksumOffset
            )
        } else {
            // HEADER_VERSION_2_0
            stream.reset()
            stream.version = MCVER_2
            // Version 2 stores the length unchanged, and the header writes it only when
            // MF_COMPRESSED is set.
            header.msgLength = nMsgSize
            header.sig = COMM2_MSGSIG
            header.serialize(stream)
            stream.write(msgBuffer.buffer, 0, msgBuffer.length)
            // Patches the fixed-width size field at offset 0 with the whole frame length, header
            // included.
            stream.updateInt(stream.length, 0)
        }

        return true
    }

    /**
     * Parses one frame starting at the stream's current position. Returns false for a malformed
     * header, an out-of-range size, a failed version 1 checksum check, an implausible expanded
     * length, failed decompression or a failed subclass deserialize. Signature problems throw
     * SignatureVerificationException instead.
     */
    @Throws(IOException::class, SignatureVerificationException::class)
    @Synchronized
    open fun load(stream: SotiDataBuffer, signatureVerifier: SignatureVerifier): Boolean {
        // memorize the stream offset
        val msgBegin = stream.position

        // load header first , we don't know message version
        if (!header.deserialize(stream)) {
            LOGGER.error("_header.deserialize failed. for {}", this)
            return false
        }

        // use information in header to find the version
        val msgVersion = if (header.sig == COMM_MSGSIG) MCVER_1 else MCVER_2

        LOGGER.info("Load msg and deserialize it by using COMM{}", msgVersion)

        // header.deserialize has already rejected any signature byte other than the two known
        // ones, so anything not version 1 is version 2. size is the total frame length, header
        // included. Example: a 12-byte size is accepted only if at least 12 bytes remain from
        // msgBegin; sizes below 7, or of 0x02000000 and above, are rejected.
        var nMsgSize = header.size

        // check the message for overall integrity
        if (nMsgSize < COMM_MIN_MSG_SIZE ||
            nMsgSize >= COMM_MAX_MSG_SIZE ||
            nMsgSize > stream.length - msgBegin
        ) {
            LOGGER.error("nMsgSize error/ for {}", this)
            return false
        }
        // verify checksum if present and V1.0
        if (msgVersion == MCVER_1) {
            // header.deserialize has already shifted the 16-bit checksum down from the upper half
            // of the stored int.
            val nChecksum = header.checksum.toShort() //UINT16
            // clear the stored checksum before recalculating it
            stream.updateInt(0, stream.position - SIZE_OF_INT)
            // A mismatch fails the load only when the stored checksum is non-zero and the message
            // is flagged encrypted; in every other case the computed value is not acted on.
            val bEncrypted = (nChecksum != 0.toShort()) and isEncrypted
            // Covers the whole frame from msgBegin, with the checksum slot now zeroed just as it
            // was when store computed it.
            val nCalcCheck = Checksum.calcChecksum(stream.buffer, msgBegin, nMsgSize).toShort()

            if ((nCalcCheck != nChecksum) and bEncrypted) {
                LOGGER.error("Wrong checksum for {}", this)
                return false
            }
        }

        // load message body from stream
        var nBodySize = nMsgSize - (stream.position - msgBegin)

        // A present, non-empty signature must verify for every message type. A missing flag or an
        // empty signature fails only for types in messageMustBeSigned, and only while the verifier
        // has a sign key.
        if (header.hasSignature) {
            val signature = header.signature
            if (signature.isEmpty()) {
                LOGGER.error("Signature in message header is empty")
                if (messageMustBeSigned && isMessageSigningEnabled(signatureVerifier)) {
                    throw SignatureVerificationException(
                        "Message (type: " + header.type + ") signature verification failed: no signature"
                    )
                }
            } else {
                // The verified bytes are everything after the header, so for an encrypted version
                // 1 frame they include the mask word and the still-masked body.
                val msgContent = ByteArray(nBodySize)
                System.arraycopy(stream.buffer, stream.position, msgContent, 0, nBodySize)
                val signatureVerified = signatureVerifier.verify(msgContent, signature)
                if (!signatureVerified) {
                    LOGGER.error("Message (type: {}) signature verification failed", header.type)
                    throw SignatureVerificationException("Message signature verification failed")
                } else {
                    LOGGER.debug(
                        "Message (type: {}) signature verification passed",
                        header.type
                    )
                }
            }
        } else {
            if (messageMustBeSigned && isMessageSigningEnabled(signatureVerifier)) {
                LOGGER.error("Message (type: {}) does not have a signature flag", header.type)
                throw SignatureVerificationException(
                    "Message (type: " + header.type + ") signature verification failed: no signature flag"
                )
            }
        }

        // read to memory and decrypt for HEADER_VERSION_1_0
        if (msgVersion == MCVER_1 && isEncrypted) {
            // Reads the obscured mask written by store and removes it from the body size; encrypt
            // then reverses the XOR in place inside the input stream's buffer.
            val mask = stream.readInt()
            nBodySize -= SIZE_OF_INT
            encrypt(
                stream.buffer,
                stream.arrayPosition,
                nBodySize,
                mask xor 0xFFFFFFD5.toInt()
            )
        }

        // decompress body if needed
        var tbSt: SotiDataBuffer
        if (isCompressed) {
            var nExpLen = header.msgLength
            if (msgVersion == MCVER_1) {
                // V1.0 stores the length in little endian
                nExpLen = Endianness.toLittleEndian(nExpLen)
            }
            // The expanded length must be below the maximum and at least the compressed size.
            // Example: 40 compressed bytes that claim to expand to 30 bytes are rejected.
            if (nExpLen >= COMM_MAX_MSG_SIZE || nExpLen < nBodySize) {
                // unreal length
                LOGGER.error("wrong nBodySize = {}", nExpLen)
                return false
            }
            val `is` = ByteArrayInputStream(stream.buffer, stream.position, nBodySize)
            val hasHeaderV1_5 = msgVersion != MCVER_1
            // A null result is reported as a false load rather than as an exception.
            val bUncompr = SotiUtilsZlib.uncompressData(`is`, hasHeaderV1_5)
            if (bUncompr == null) {
                LOGGER.error(
                    "cannot decompress message !!! {}",
                    this
                )
                return false
            }
            // Decompressed data lives in its own buffer, so the subclass reads from it rather than
            // from the input stream.
            tbSt = SotiDataBuffer(bUncompr, 0, bUncompr.size)
            if (msgVersion == MCVER_1) {
                nBodySize = 0
            }
        } else {
            // hope this does not copy the data
            tbSt = SotiDataBuffer(stream.buffer, stream.arrayPosition, nBodySize)
        }
        // Tells the subclass's reads which encoding applies to this frame's version.
        tbSt.version = if (msgVersion == MCVER_1) MCVER_1 else MCVER_2

        // Subclass parsing runs only after the size, checksum, signature, decryption and
        // decompression steps have all passed.
        if (!deserialize(tbSt)) {
            LOGGER.error(
                "deserialize error. message {}",
                this
            )
            return false
        }
        // The body was read through tbSt rather than through stream, so this skip is what moves
        // the input stream forward by nBodySize.
        stream.skipBytes(nBodySize)

        return true
    }

    /**
     * Signing counts as enabled whenever the verifier reports a non-null, non-empty sign key.
     */
    private fun isMessageSigningEnabled(signatureVerifier: SignatureVerifier): Boolean =
        !signatureVerifier.getSignKey().isNullOrEmpty()

    /**
     * Names the five message types that must arrive signed when signing is enabled; every other
     * type is accepted without a signature.
     */
    private val messageMustBeSigned: Boolean
        get() {
            val messageType = header.type
            return (COMM_RC_MSG == messageType
                    || COMM_DEVICE_CONFIG_MSG == messageType
                    || DEVICE_SCRIPT_MSG == messageType
                    || FILE_BLOCK_MSG == messageType
                    || COMM_FILE_REDIRECT_MSG == messageType)
        }

    /**
     * This is the implementation method in which special messages deserialize their data.
     */
    @Throws(IOException::class)
    protected abstract fun deserialize(buffer: SotiDataBuffer): Boolean

    /**
     * This is the implementation method in which special messages serialize their data.
     */
    @Throws(IOException::class)
    protected abstract fun serialize(buffer: SotiDataBuffer): Boolean

    /**
     * Header fields shared by both wire formats; which of them are written or read depends on sig
     * and, for version 2, on presence bits in flags.
     */
    class CommMsgHeader {
        var size: Int = 0
        var type: Int = 0

        var seqId: Int = 0
        /**
         * Defaults to 1 after reset; version 2 sends it only when it differs from that default.
         */
        private var priority: Int = 0
        var flags: Int = 0
        private var retCode: Int = 0

        var sessionId: Int = 0
        var msgLength: Int = 0

        /**
         * After deserialize this holds only the 16-bit checksum; store writes 0 here and patches
         * the short afterwards.
         */
        var checksum: Int = 0

        /**
         * Selects the wire format in serialize: COMM_MSGSIG means version 1, any other value means
         * version 2.
         */
        var sig: Byte = COMM_MSGSIG
        var signature = ByteArray(0)
            @VisibleForTesting set

        /**
         * reset sets type to 0, so the argument is assigned after it.
         */
        constructor(type: Int) {
            reset()
            this.type = type
            signature = ByteArray(0)
        }

        fun reset() {
            size = 0
            type = 0
            seqId = 0
            priority = 1
            flags = 0
            retCode = 0
            sessionId = 0
            msgLength = 0
            checksum = 0
        }

        @Throws(IOException::class)
        fun serialize(stream: SotiDataBuffer): Boolean {
            // Version 1 writes every field in a fixed order; type, priority and retCode are cut to
            // one byte each.
            if (sig == COMM_MSGSIG) {
                // V1.0 header
                stream.version = MCVER_1
                stream.writeFixedInt(size)
                // message signature byte
                stream.writeByte(COMM_MSGSIG.toInt())

                stream.writeByte(type and BYTE_FLAG)
                stream.writeInt(seqId)
                stream.writeByte(priority and BYTE_FLAG)
                stream.writeInt(flags)
                stream.writeByte(retCode and BYTE_FLAG)
                stream.writeInt(sessionId)
                stream.writeInt(msgLength)
                stream.writeInt(checksum)
                // When HAS_SIGNATURE is set, the signature blob follows the checksum.
                if (hasSignature) {
                    stream.writeBlob(signature)
                }
            } else {
                // Must run before flags is written, so the presence bits match the optional fields
                // that follow.
                checkFlags()

                // V2.0 header
                stream.version = MCVER_2
                stream.writeFixedInt(size)

                // message signature byte
                stream.writeByte(sig.toInt())

                stream.writeInt(type)
                stream.writeInt(flags)

                if (hasPriority) {
                    stream.writeByte(priority and BYTE_FLAG)
                }

                if (hasSeqId) {
                    stream.writeInt(seqId)
                }

                if (hasErrorCode) {
                    stream.writeInt(retCode)
                }
                if (hasSignature) {
                    stream.writeBlob(signature)
                }
                // msgLength matters only for compressed bodies, so version 2 omits it otherwise.
                if (flags and MF_COMPRESSED != 0) {
                    stream.writeInt(msgLength)
                }
            }
            return true
        }

        /**
         * Only sets bits and never clears them, so a bit set earlier stays even if the field later
         * returns to its default.
         */
        private fun checkFlags() {
            // making sure we stream possible seq_id, ret_code and priority
            if (seqId != 0) {
                flags = flags or HAS_SEQ_ID
            }
            if (retCode != 0) {
                flags = flags or HAS_ERROR_CODE
            }
            if (priority != 1) {
                flags = flags or HAS_PRIORITY
            }
        }

        /*
        additional fields for V2.0 exist if corresponding flags are set
    */
        @Throws(IOException::class)
        fun deserialize(buf: SotiDataBuffer): Boolean {
            // Clearing first keeps priority, seqId, retCode and msgLength at their defaults when
            // this frame omits them; signature is not touched by reset.
            reset() // initialize everything, clear all the fields
            size = buf.readFixedInt()

            sig = buf.readByte()

            // Any other signature byte means the stream is not positioned at a frame, and load
            // then fails.
            if (sig != COMM_MSGSIG && sig != COMM2_MSGSIG) {
                return false
            }

            if (sig == COMM_MSGSIG) {
                // V1.0 header
                buf.version = MCVER_1
                // Masking with BYTE_FLAG reads the byte as unsigned, 0 to 255.
                type = buf.readByte().toInt() and BYTE_FLAG
                seqId = buf.readInt()
                priority = buf.readByte().toInt() and BYTE_FLAG
                flags = buf.readInt()
                retCode = buf.readByte().toInt() and BYTE_FLAG
                sessionId = buf.readInt()
                msgLength = buf.readInt()
                checksum = buf.readInt()

                // the checksum is kept in the upper 16 bits
                checksum = checksum shr PATTERN_N16_LENGTH and WORD_MASK_0X_FFFF
                if (flags and HAS_SIGNATURE != 0) {
                    signature = buf.readBlob()
                }
            } else if (sig == COMM2_MSGSIG) {
                // V2.0 header
                buf.version = MCVER_2
                type = buf.readInt()
                flags = buf.readInt()

                // Each optional field is read only when its presence bit is set, mirroring
                // serialize.
                if (hasPriority) {
                    priority = buf.readByte().toInt() and BYTE_FLAG
                }
                if (hasSeqId) {
                    seqId = buf.readInt()
                }
                if (hasErrorCode) {
                    retCode = buf.readInt()
                }
                if (flags and HAS_SIGNATURE != 0) {
                    signature = buf.readBlob()
                }
                if (flags and MF_COMPRESSED != 0) {
                    msgLength = buf.readInt()
                }
            }
            return true
        }

        val hasPriority: Boolean
            get() = flags and HAS_PRIORITY == HAS_PRIORITY

        val hasErrorCode: Boolean
            get() = flags and HAS_ERROR_CODE == HAS_ERROR_CODE

        val hasSeqId: Boolean
            get() = flags and HAS_SEQ_ID == HAS_SEQ_ID

        val hasSignature: Boolean
            get() = flags and HAS_SIGNATURE != 0

        fun getReturnCode(): Int {
            return retCode
        }

        fun setReturnCode(code: Int) {
            this.retCode = code
        }

        /**
         * Copies every field except sig, which keeps its COMM_MSGSIG default. The signature array
         * is shared with this header rather than duplicated.
         */
        val copy: CommMsgHeader
            get() {
                val copy = CommMsgHeader(type)
                copy.size = size
                copy.type = type
                copy.seqId = seqId
                copy.priority = priority
                copy.flags = flags
                copy.retCode = retCode
                copy.sessionId = sessionId
                copy.msgLength = msgLength
                copy.checksum = checksum
                copy.signature = signature
                return copy
            }

        companion object {
            private const val WORD_MASK_0X_FFFF = 0xFFFF
            const val BYTE_FLAG = 0xFF
            private const val PATTERN_N16_LENGTH = 16
        }
    }

    companion object {
        private val XOR_SEQUENCE = byteArrayOf(
            0x00.toByte(),
            0x00.toByte(),
            0x00.toByte(),
            0x00.toByte(),
            0x00.toByte(),
            0x00.toByte(),
            0x00.toByte()
        )

        /**
         * Period of the XOR_SEQUENCE index used in encrypt.
         */
        private const val MC_ENCRYPT_CIRCLE = 7
        private const val MC_STATIC_CODE = 0x95
        const val MC_COMPRESS_DEF = 1
        const val MC_COMPRESS_OFF = 0
        const val MC_COMPRESS_MIN = 1
        const val MC_ENCRYPT_DEF = 1
        const val MC_ENCRYPT_STD = 1

        const val COMM_MSG_TYPE_INDEX = 5

        // Messages not larger than this size are not compressed
        private const val COMM_COMPRESS_THRESHOLD = 100

        /**
         * Bounds that load applies to the header's total size and to the expanded length of
         * compressed bodies.
         */
        const val COMM_MIN_MSG_SIZE = 7
        const val COMM_MAX_MSG_SIZE = 0x02000000 // can be ~32MB

        /**
         * Signature bytes that identify version 1 and version 2 headers.
         */
        private const val COMM_MSGSIG: Byte = -0x2B
        private const val COMM2_MSGSIG: Byte = -0x30
        const val COMM_MSGSIG_PC: Byte = -0x2A

        //Message flags

        const val MF_COMPRESSED = 0x10
        /**
         * Set by store only for version 1 frames with a non-empty body.
         */
        const val MF_ENC_STD = 0x20

        /**
         * Flag bits in use: MT_RESPONSE 0x1, MT_NOTIFY 0x2, HAS_PRIORITY 0x4, HAS_SEQ_ID 0x8,
         * MF_COMPRESSED 0x10, MF_ENC_STD 0x20, HAS_ERROR_CODE 0x80 and HAS_SIGNATURE 0x200.
         */
        const val MT_NOTIFY = 2
        const val MT_RESPONSE = 1

        private const val NOTIFY_FLAG_MASK = 15

        // Additional flag bits for COMM. Only valid for COMM2_MSGSIG
        // this message has a Priority byte appended
        const val HAS_PRIORITY = 4
        // the message has a SeqId
        const val HAS_SEQ_ID = 8
        // the message has a ReturnCode
        const val HAS_ERROR_CODE = 128
        // message has HMAC signature
        const val HAS_SIGNATURE = 0x200

        // XORs the buffer in place; applying it twice with the same key restores the data
        private fun encrypt(buf: ByteArray, offset: Int, size: Int, key: Int) {
            var nOff = offset
            var nSiz = size
            // Only the low byte of key xor MC_STATIC_CODE is used, so keys that differ only above
            // the low byte give the same result.
            val cCode: Byte = (key xor MC_STATIC_CODE).toByte()
            // An out-of-range offset falls back to 0, and a non-positive or overrunning size
            // becomes the rest of the buffer. Example: on a 10-byte buffer, offset 12 with size 0
            // becomes offset 0 with size 10; offset 4 with size 50 becomes size 6.
            if (nOff < 0 || nOff >= buf.size) {
                nOff = 0
            }
            // use whole buffer
            if (nSiz <= 0 || nSiz > buf.size - nOff) {
                nSiz = buf.size - nOff
            }
            var i = 0
            while (i < nSiz) {
                // Each byte is XORed with a value that depends only on its index and the key byte,
                // so running it again over the same range with the same key restores the data.
                buf[i + nOff] = (buf[i + nOff].toInt() xor (XOR_SEQUENCE[i
                        % MC_ENCRYPT_CIRCLE] * i xor cCode.toInt())).toByte()
                i++
            }
        }

        /**
         * Stamped on buffers and used to choose the header format, the zlib header style and
         * whether masking and checksums apply.
         */
        private const val MCVER_1 = 1 // message version
        private const val MCVER_2 = 2 // message version
        const val PAYLOAD_TYPE_COMM_MUX_MESSAGE: Short = 0
        const val PAYLOAD_TYPE_COMM_MUX_BINARY: Short = 1

        // ****************************************************************************************************
        // Common message types
        const val COMM_MSGTYPE_UNKNOWN = 0
        const val COMM_MSGTYPE_CONNINFO = 1
        const val COMM_MSGTYPE_PULSE = 3
        const val COMM_ERROR_MSG = 21
        const val COMM_DEVICE_INFO_MSG = 22
        const val COMM_DEVICE_CONFIG_MSG = 23
        const val COMM_RC_MSG = 100
        const val COMM_MUX_MSG = 251
        const val DELTA_PACKAGE_LIST_MSG = 24
        const val FILE_BLOCK_MSG = 25
        const val INSTALL_STATUS_MSG = 26
        const val COMM_FILE_REDIRECT_MSG = 140
        const val DEVICE_NOTIFY_MSG = 32
        const val LBS_MSG = 35
        const val FILE_INFO_MSG = 30
        const val DIRECTORY_INFO_MSG = 31
        const val DIRECTORY_REQUEST_MSG = 34
        const val BINARY_DATA_MSG = 33
        const val CONTENT_INFO_MSG = 80
        const val CONTENT_SYNC_MSG = 81
        const val CONTENT_BLOCK_MSG = 82
        const val DEVICE_GENERAL_REQ_MSG = 38
        const val SOTI_SERVICE_STATUS_MSG = 45

        const val DEVICE_SCRIPT_MSG = 28
        const val PACKAGE_INFO_MSG = 30
        const val DEVICE_ADMIN_MSG = 43

        // ****************************************************************************************************
        // Common priority levels
        const val COMM_MSGPRIORITY_MEDIUM = 1

        /**
         * Width assumed for the checksum slot and for the mask word when store and load compute
         * offsets.
         */
        private const val SIZE_OF_INT = 4

        private const val ENCRYPTION_MAGIC_NUMBER = 0x456789

// ****************************************************************************************************
        //all script execution result is 0 based
        const val SYNC_RESULT_OK = 0

        const val SYNC_RESULT_ERROR_COMM = 2

        const val SYNC_RESULT_ERROR_FILE_IO = 5

        const val SYNC_RESULT_ERROR_INCOMPATIBLE = 9

        const val SYNC_RESULT_ERROR_INVALID_PACKAGE = 10

        const val SYNC_RESULT_ERROR_PRE_SCRIPT_ABORT = 13

        const val SYNC_RESULT_DEFERRED = 99

        private val LOGGER = LoggerFactory.getLogger(
            CommMsgBase::class.java
        )
    }
}
