/*
 * Message type 33, which carries a subtype id and an opaque binary payload. On the wire it is the
 * subtype int followed by the payload blob, and deserialize restores both. The strategies read the
 * payload through getBinary and drop it with clearBinaryContext before replying.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

public class CommBinaryDataMsg extends CommMsgBase 
{
	private CommBinaryDataSubType contextType;
	private SotiDataBuffer data = new SotiDataBuffer();
	
	@Inject
	public CommBinaryDataMsg()
	{
		super(33);
	}

    public CommBinaryDataMsg(int contextTypeId) {
        super(33);
        // An id with no matching constant becomes BT_UNKNOWN_DATA rather than failing.
        this.contextType = CommBinaryDataSubType.fromInt(contextTypeId);
    }
	
	public String toString()
	{
		return String.format("BinaryMessage[%s]", contextType.toString());
	}

	void clearBinaryContext()
	{
		// Replaces the buffer instead of clearing it, so a buffer handed out earlier by getBinary
		// keeps its contents.
		data = new SotiDataBuffer();
	}

    @Override
	protected boolean serialize(SotiDataBuffer sdb) throws IOException
	{
		sdb.writeInt(contextType.getId());
		sdb.writeBlob(data);
		return true;
	}
	
	@Override
	protected boolean deserialize(SotiDataBuffer sdb) throws IOException 
	{
		contextType = CommBinaryDataSubType.fromInt(sdb.readInt());
		data = sdb.readBuffer();
		return true;
	}

    public CommBinaryDataSubType getContextType() {
        return contextType;
    }

	public SotiDataBuffer getBinary() {
		return data;
	}

}
