/*
 * Content information message of type 80. It carries a result code, flags and a list of
 * ContentInfoItem entries, with each item's fields written and read by CommContentInfoUtils. The
 * wire layout is result, flags, item count, then the items in list order. The CONTINUE bit in
 * flags marks that more info messages follow, and isLastInfoMessage tests it.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;

public class CommContentInfoMsg extends CommMsgBase
{
	private static final int CONTINUE = 0x0001;
	
	private int result;
	private int flags;
	private List<ContentInfoItem> items = new ArrayList<ContentInfoItem>();
	
	@Inject
	public CommContentInfoMsg()
	{
		super(80);
	}
	
	CommContentInfoMsg(int flags, int result, List<ContentInfoItem> items)
	{
		super(80);
		this.flags = flags;
		this.result = result;
		this.items = items;
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder("CommContentInfoMsg");
		
		for (ContentInfoItem item : items)
		{
			builder.append('\n');
			builder.append(item);
		}
		
		return builder.toString();
	}
	
	@Override
	protected boolean deserialize(SotiDataBuffer sdb) throws IOException
	{
		// Clears the list first so a reused message does not keep items from an earlier read.
		items.clear();
		
		// Get result
		result = sdb.readInt();
		flags = sdb.readInt();

		// The count comes from the stream; zero or a negative value adds no items.
		int count = sdb.readInt();
		for (int x = 0; x < count; x++)
		{
			ContentInfoItem item = CommContentInfoUtils.deserializeContentInfo(sdb);
	
			items.add(item);
		}
		
		return true;
	}

	@Override
	protected boolean serialize(SotiDataBuffer sdb) throws IOException
	{
		sdb.writeInt(result);
		sdb.writeInt(flags);
		// The count is taken from the list size so the reader's loop matches the items written.
		sdb.writeInt(items.size());
		
		for (ContentInfoItem item : items)
		{
			CommContentInfoUtils.serializeContentInfo(sdb, item);
		}

		return true;
	}
	
	public List<ContentInfoItem> getList()
	{
		return items;
	}
	
	public void setList(List<ContentInfoItem> list)
	{
		// Stores the given list itself, so later changes to that list show in the message.
		items = list;
	}
	
	public boolean isLastInfoMessage()
	{
		// For example, flags 0x0003 has bit 0 set, so more messages follow and this returns false;
		// flags 0x0002 returns true.
		return (flags & CONTINUE) == 0;
	}

}
