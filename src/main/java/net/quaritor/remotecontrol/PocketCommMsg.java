/*
 * Builds and parses one remote-control packet. A packet is a 4-byte total length, a type marker
 * byte, a command byte and compressed-int flags, followed by an optional request id, an optional
 * error code and the payload. Setters shape the flags before sending. serialize compresses
 * payloads of 80 bytes or more when that makes them smaller, XORs the payload section with a
 * per-message key, and then patches in the length. deserialize reverses these steps, decrypting in
 * place inside the input buffer before copying the payload out. The keys and compression level are
 * stored per message and used by the overrides that take only a buffer.
 */
package net.quaritor.remotecontrol;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.SignatureVerifier;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.comm.util.SotiUtilsZlib;
import net.quaritor.mobicontrol.util.ArrayUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PocketCommMsg extends CommMsgBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(PocketCommMsg.class);

    /**
     * min message size
     * header: message size uint32_t + encoding byte
     * body: cmd byte
     */
    private static final int MIN_MESSAGE_SIZE = 6;

    /**
     * message type marker of remote control packets
     */
    private static final byte PC_MESSAGE_TYPE = -42;

    /**
     * default static code for encoder
     */
    private static final byte PC_STATIC_CODE = (byte) 0x95;
    /**
     * Payloads shorter than this many bytes are never compressed; larger ones are compressed only
     * when the zlib output comes out smaller.
     */
    private static final int PC_COMPRESS_THRESHOLD = 80;

    // message flags
    private static final int PCMF_COMPRESSED = 0x01;
    private static final int PCMF_ENCRYPTED = 0x02;
    private static final int PCMF_IS_REQUEST = 0x04;
    private static final int PCMF_IS_RESPONSE = 0x08;
    /**
     * The HAS_REQID and HAS_ERRORCODE bits decide whether the request id and error code fields are
     * written and read, so writer and reader stay aligned only if each bit matches its field.
     */
    private static final int PCMF_HAS_ERRORCODE = 0x10;
    private static final int PCMF_HAS_REQID = 0x20;
    private static final int PCMF_ASYNC_MORE_DATA = 0x40;
    private static final int PCMF_MORE_DATA = 0x80;

    // message fields
    private int cmd = 0xFF;
    /**
     * A bit set of the PCMF_ values. serialize strips the compressed, encrypted and more-data bits
     * and recomputes the first two on every send.
     */
    private int flags;
    private int requestId;
    private int errCode;

    /**
     * Payload buffer
     */
    private final SotiDataBuffer payload;

    /**
     * Encryption key for this message
     */
    private int encKey;

    /**
     * Decryption key for this message
     */
    private int decKey;

    /**
     * Starts with command 0xFF, no flags, error code 0 and an empty payload, which is the same
     * state reset restores.
     */
    public PocketCommMsg() {
        super(PC_MESSAGE_TYPE);
        errCode = 0;
        payload = new SotiDataBuffer();
    }

    @Inject
    public PocketCommMsg(int commandId, boolean isRequest) {
        this();
        setCommand(commandId, isRequest);
    }

    /**
     * Tests the async bit, which serialize keeps, unlike PCMF_MORE_DATA, which it always clears.
     */
    public boolean isMoreData() {
        return (flags & PCMF_ASYNC_MORE_DATA) != 0;
    }

    public void setMoreData() {
        flags |= PCMF_ASYNC_MORE_DATA;
    }

    @Override
    public boolean isRequest() {
        return (flags & PCMF_IS_REQUEST) != 0;
    }

    public int getCommand() {
        return cmd;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * A zero id clears the flag, so no id field is sent and a reader sees 0.
     */
    public void setRequestId(int id) {
        requestId = id;
        if (requestId == 0) {
            flags &= ~PCMF_HAS_REQID;
        } else {
            flags |= PCMF_HAS_REQID;
        }
    }

    public int getErrorCode() {
        return errCode;
    }

    public SotiDataBuffer getPayload() {
        return payload;
    }

    /**
     * Peeks at the length field without consuming anything. It returns -1 when offset plus
     * bufferSize runs past the array, when fewer than 6 bytes are given, or when the byte after
     * the 4-byte length is not the packet marker. Otherwise it returns the unsigned 32-bit length,
     * which counts the length field itself.
     */
    public static int getMsgSize(byte[] intBuffer, int offset, int bufferSize) {
        int len = offset + bufferSize;
        if ((len > intBuffer.length) || (bufferSize < MIN_MESSAGE_SIZE)) {
            return -1;
        }

        if (intBuffer[offset + 4] != PC_MESSAGE_TYPE) {
            return -1;
        }

        long packetSize = ArrayUtils.getU32(intBuffer, offset, true);
        return (int) packetSize;
    }

    /**
     * deserialize calls this first so that fields from an earlier message never carry into a
     * partly parsed one.
     */
    private void reset() throws IOException {
        flags = 0;
        cmd = 0xFF;
        requestId = 0;
        errCode = 0;
        payload.reset();
    }

    /**
     * Replaces all the flags, so any more-data or request-id bit set earlier is lost; call
     * setRequestId or setMoreData after this.
     */
    public void setCommand(int commandId, boolean isRequest) {
        cmd = commandId;
        requestId = 0;
        errCode = 0;
        flags = isRequest ? PCMF_IS_REQUEST : 0;
    }

    @Override
    public void setResponse() {
        // The error-code bit is cleared here, which is why setErrorCode sets it only after calling
        // this method.
        flags &= ~(PCMF_HAS_ERRORCODE | PCMF_IS_REQUEST);
        flags |= PCMF_IS_RESPONSE;
    }

    public void setErrorCode(int ec) {
        setResponse();
        errCode = ec;
        flags |= PCMF_HAS_ERRORCODE;
    }

    /**
     * Appends one packet after any bytes already in msgbuf and returns true unless a write throws.
     * Example: a 100-byte payload at level 1 that zlib shrinks to 60 bytes goes out flagged
     * compressed, as the compressed int 100 followed by 60 bytes. A 79-byte payload, or any
     * payload at level 0, goes out raw. A nonzero encCode sets the encrypted flag even when the
     * payload is empty.
     */
    public boolean serialize(SotiDataBuffer msgbuf, int compressLevel, byte encCode) throws IOException {
        int rawPayloadSize;
        byte[] compressedPayload = null;

        // Works on a copy, so this message's own flags stay the same across repeated sends.
        int newFlags = flags & ~(PCMF_MORE_DATA | PCMF_COMPRESSED | PCMF_ENCRYPTED);
        if (encCode != 0) {
            newFlags |= PCMF_ENCRYPTED;
        }

        rawPayloadSize = payload.getLength();
        if ((compressLevel > 0) && (rawPayloadSize >= PC_COMPRESS_THRESHOLD)) {
            compressedPayload = SotiUtilsZlib.compressData(payload.getBuffer(), 0, rawPayloadSize);
        }
        if ((compressedPayload != null) && (compressedPayload.length < rawPayloadSize)) {
            newFlags |= PCMF_COMPRESSED;
        }

        // Recording the start offset lets the length be patched relative to this packet rather
        // than to the start of the buffer.
        int startPos = msgbuf.getLength();
        msgbuf.writeInt(0); // placeholder for message size
        msgbuf.writeByte(PC_MESSAGE_TYPE);
        msgbuf.writeByte(cmd);
        msgbuf.writeCompressedInt(newFlags);

        if ((newFlags & PCMF_HAS_REQID) != 0) {
            msgbuf.writeCompressedInt(requestId);
        }
        if ((newFlags & PCMF_HAS_ERRORCODE) != 0) {
            msgbuf.writeCompressedInt(errCode);
        }

        // Encryption covers only the bytes from here on, so the header stays readable by
        // getMsgSize and by deserialize before it decrypts.
        int payloadStartPos = msgbuf.getLength();
        if ((newFlags & PCMF_COMPRESSED) == 0) {
            //  without compression
            msgbuf.write(payload.getBuffer(), 0, payload.getLength());
        } else {
            //  with compression
            msgbuf.writeCompressedInt(rawPayloadSize);
            msgbuf.write(compressedPayload);
        }

        // encryption
        if ((encCode != 0) && (msgbuf.getLength() > payloadStartPos)) {
            // In a compressed packet the raw-size prefix is encrypted along with the zlib data.
            encrypt(msgbuf.getBuffer(), payloadStartPos, msgbuf.getLength() - payloadStartPos, encCode);
        }

        // update message size
        msgbuf.updateInt(msgbuf.getLength() - startPos, startPos);

        return true;
    }

    /**
     * Uses the compression level stored in the base class and only the low 8 bits of encKey.
     */
    @Override
    public boolean serialize(SotiDataBuffer msgbuf) throws IOException {
        // serialize with the configured compression level
        return serialize(msgbuf, getCompressLevel(), (byte) encKey);
    }

    /**
     * Decodes the packet at msgbuf's current position into this message. It returns false rather
     * than throwing on a bad length or marker, failed decompression or any other read error. When
     * decrypting it changes the input buffer in place, so msgbuf holds plain bytes afterwards.
     */
    public boolean deserialize(SotiDataBuffer msgbuf, byte decryptCode) throws EOFException {
        int pos0, msgSize, dataLen;

        try {
            reset();
            pos0 = msgbuf.getPosition();
            msgSize = msgbuf.readInt();
            // The length counts its own 4 bytes, which were already read, hence the +4; a length
            // larger than the buffered data means the packet is incomplete or corrupt.
            if (msgSize > msgbuf.available() + 4) {
                throw new IOException("bad buffer");
            }

            byte msgEnc = msgbuf.readByte();
            if (msgEnc != PC_MESSAGE_TYPE) {
                throw new IOException("bad packet type [" + msgEnc + "]");
            }

            //  read golden fields
            cmd = msgbuf.readByte() & 0xFF;
            flags = msgbuf.readCompressedInt();
            if ((flags & PCMF_HAS_REQID) != 0) {
                requestId = msgbuf.readCompressedInt();
            }
            if ((flags & PCMF_HAS_ERRORCODE) != 0) {
                errCode = msgbuf.readCompressedInt();
            }
            // The payload length is the declared size minus the header bytes read. Example: a size
            // of 20, with a 4-byte length, the marker, the command and a one-byte flags field,
            // leaves 13.
            dataLen = msgSize - (msgbuf.getPosition() - pos0);
            if (dataLen < 0) {
                throw new IOException("bad buffer");
            }

            //  read the data
            // decryption
            if ((decryptCode != 0) && (dataLen > 0) && ((flags & PCMF_ENCRYPTED) != 0)) {
                // Decryption comes before the compressed-or-raw choice because the sender
                // compressed first and encrypted afterwards.
                encrypt(msgbuf.getBuffer(), msgbuf.getArrayPosition(), dataLen, decryptCode);
            }

            // A zero-length payload is copied as empty even when the compressed flag is set.
            if (((flags & PCMF_COMPRESSED) == 0) || (dataLen == 0)) {    //  without compression
                payload.write(msgbuf.getBuffer(), msgbuf.getArrayPosition(), dataLen);
            } else {  //  with compression
                // uncompressed size is not needed
                msgbuf.readCompressedInt();
                // Recomputed after reading the raw-size prefix so that both the zlib input and the
                // final skip end exactly at the end of the packet.
                dataLen = msgSize - (msgbuf.getPosition() - pos0);
                byte[] decData = SotiUtilsZlib.uncompressData(new ByteArrayInputStream(msgbuf.getBuffer(), msgbuf.getArrayPosition(), dataLen));
                if (decData == null) {
                    return false;
                }
                payload.write(decData);
            }
            // Rewinds so callers read the payload from its start. skipBytes then moves msgbuf on
            // to the next packet, because the payload copy read the backing array directly without
            // advancing.
            payload.rewind();
            msgbuf.skipBytes(dataLen);
        } catch (IOException ioe) {
            LOGGER.error("PocketComm deserialize failed:", ioe);
            return false;
        }

        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer msgbuf) throws IOException {
        return deserialize(msgbuf, (byte) decKey);
    }

    // XORs every byte of the range with the code combined with the static code
    private static void encrypt(byte[] buf, int pos, int len, int encCode) {
        int j = pos + len;
        // XOR is its own inverse, so this same routine decrypts; the range is cut off at the end
        // of the array.
        byte myByte = (byte) (encCode ^ PC_STATIC_CODE);
        j = Math.min(j, buf.length);
        for (int i = pos; i < j; ++i) {
            buf[i] ^= myByte;
        }
    }

    /**
     * Only the low 8 bits take effect, because serialize casts the key to a byte.
     */
    public void setEncryptionCode(int encoder) {
        this.encKey = encoder;
    }

    public void setDecryptionCode(int decoder) {
        this.decKey = decoder;
    }

    public void setCompressionLevel(int compressionLevel) {
        this.setCompressLevel(compressionLevel);
    }

    @Override
    public synchronized boolean load(SotiDataBuffer buffer, SignatureVerifier signatureVerifier) throws IOException {
        return deserialize(buffer);
    }

    /**
     * Clears only the error-code and request-id bits, so neither field is written on the next
     * serialize.
     */
    public void resetCompressionAndEncription() {
        flags &= ~(PCMF_HAS_ERRORCODE | PCMF_HAS_REQID);
    }

    @Override
    public String toString() {
        return String.format("PocketCommMsg(command=%d; payload size=%d)", cmd, payload.getLength());
    }

}
