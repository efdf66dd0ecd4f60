/*
 * Connection-information message of type 1. It holds a connection name, an info type code from the
 * CIT_ constants, a source type and a pulse flag. serialize and deserialize use the same field
 * order: string name, byte type, int source type, boolean pulse.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

public class CommConnInfoMsg extends CommMsgBase 
{
	public static final int CIT_UNINITIALIZED 	= 0;

	public static final int CIT_CONNNAME			= 1;
	public static final int CIT_DUALCONNNAME		= 2;
	public static final int CIT_DUALSTOPUDP		= 3;
	public static final int CIT_AUTORETRY			= 4;
	public static final int CIT_ERRORCODE			= 5;

	private int type;
	/**
	 * -1 is the default source type, and setType restores it.
	 */
	private int srcType = -1;
	private String connName = "";
	private boolean pulse;

	@Inject
	public CommConnInfoMsg()
	{
		super(1);
		type = CIT_UNINITIALIZED;
	}
	
	@Override
	public String toString()
	{
		return "CommConnInfoMsg";
	}
	
	@Override
	protected boolean deserialize(SotiDataBuffer sdb) throws IOException 
	{
		connName = sdb.readString();
		// The type travels as a single byte, while srcType that follows it is a full int.
		type = sdb.readByte();
		srcType = sdb.readInt(); 
		pulse = sdb.readBoolean();
		return true;
	}

	@Override
	protected boolean serialize(SotiDataBuffer sdb) throws IOException 
	{
		sdb.writeString(connName);
		sdb.writeByte(type);
		sdb.writeInt(srcType);
		sdb.writeBoolean(pulse);
		return true;
	}

	@Override
	public int getType()
	{
		return type;
	}

	/**
	 * Resets the name, source type and pulse along with the type. setSourceType must therefore be
	 * called after setType, or its value is lost.
	 */
	public void setType(int v)
	{
		connName = "";
		type = v;
		srcType = -1;
		pulse = false;
	}
	
	public void setSourceType(int v)
	{
		srcType = v;
	}
}
