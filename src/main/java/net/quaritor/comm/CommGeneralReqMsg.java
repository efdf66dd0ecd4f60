/*
 * Holds a request type and an opaque payload buffer for requests not covered by other message
 * types. On the wire the type goes as an int followed by a nested buffer, and serialize and
 * deserialize keep that order. createResponse builds the reply from the request: it starts from a
 * copy of the header, reuses the sequence id and request type, marks it as a response and attaches
 * the given payload. store wraps the base store only to log the final buffer length.
 */
package net.quaritor.comm;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * General request message (used to request custom data which is not in another message type)
 */
public class CommGeneralReqMsg extends CommMsgBase {
	private static final Logger LOGGER = LoggerFactory.getLogger(CommGeneralReqMsg.class);

    private GeneralReqType requestType;
    private SotiDataBuffer dataBuffer;

    @Inject
    public CommGeneralReqMsg() {
        super(38);
    }

    /**
     * Used by createResponse so the reply starts from this message's header copy instead of a
     * fresh header.
     */
    protected CommGeneralReqMsg(CommMsgHeader header) {
        super(header);
    }

    public GeneralReqType getRequestType() {
        return requestType;
    }

    public SotiDataBuffer getDataBuffer() {
        return dataBuffer;
    }

    /**
     * Private, so outside deserialize the payload is set only through createResponse.
     */
    private void setDataBuffer(final SotiDataBuffer dataBuffer) {
        this.dataBuffer = dataBuffer;
    }

    public void setRequestType(final GeneralReqType requestType) {
        this.requestType = requestType;
    }

    @Override
    public synchronized boolean store(SotiDataBuffer p_buffer) throws IOException {
        boolean res = super.store(p_buffer);
        LOGGER.debug("Final message size: {}", p_buffer.getLength());
        return res;
    }

    @Override
    protected boolean serialize(SotiDataBuffer buffer) throws IOException {
        buffer.writeInt(requestType.asInteger());
        buffer.writeBuffer(dataBuffer);
        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer buffer) throws IOException {
        requestType = GeneralReqType.fromInteger(buffer.readInt());
        dataBuffer = buffer.readBuffer();
        return true;
    }

    public CommGeneralReqMsg createResponse(final SotiDataBuffer sotiDataBuffer) {
        // getCopy of the request header seeds the reply, and setSeqId then ties the reply to the
        // request's sequence id.
        CommGeneralReqMsg msg = new CommGeneralReqMsg(getHeader().getCopy());
        msg.setSeqId(getSeqId());
        msg.setRequestType(requestType);
        msg.setResponse();
        msg.setDataBuffer(sotiDataBuffer);
        return msg;
    }

    @Override
    public String toString() {
        return "CommGeneralReqMsg{" + "header=" + super.toString() + ", requestType=" + requestType + ", dataBuffer size=" + dataBuffer.getLength() + '}';
    }
}
