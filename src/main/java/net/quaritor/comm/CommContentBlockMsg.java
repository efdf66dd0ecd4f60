/*
 * Content transfer block message of type 25. It carries one block of a file identified by id and
 * version, its position among the total blocks, the block size, and the block bytes. The six ints
 * are written and read in the same order, followed by the data buffer.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

public class CommContentBlockMsg extends CommMsgBase
{
	private int status;
	private int fileId;
	private int fileVersion;
	private int totalBlocks;	
	private int currentBlock;
	private int blockSize;
	private SotiDataBuffer data = new SotiDataBuffer();
	
	@Inject
	public CommContentBlockMsg()
	{
		super(25);
	}

	/**
	 * Empties the data buffer in place; the header fields keep their values.
	 */
	public void clear()
	{
		data.clear();
	}

	@Override
	protected boolean serialize(SotiDataBuffer msg) throws IOException {
		msg.writeInt(status);
		msg.writeInt(fileId);
		msg.writeInt(fileVersion);
		msg.writeInt(totalBlocks);
		msg.writeInt(currentBlock);
		msg.writeInt(blockSize);
		// The data buffer goes last, after the six ints, matching the order deserialize reads.
		msg.writeBuffer(data);
		return true;
	}

	@Override
	protected boolean deserialize(SotiDataBuffer sdb) throws IOException {
		status = sdb.readInt();
		fileId = sdb.readInt();
		fileVersion = sdb.readInt();
		totalBlocks = sdb.readInt();
		currentBlock = sdb.readInt();
		blockSize = sdb.readInt();
		// Replaces the buffer object, so a buffer taken earlier from getBuffer no longer belongs
		// to this message.
		data = sdb.readBuffer();
		return true;
	}

	@Override
	public String toString() {
		// Reports only the data length, not the block bytes.
		return "CommContentBlockMsg{" +
				"status=" + status +
				", fileId=" + fileId +
				", fileVersion=" + fileVersion +
				", totalBlocks=" + totalBlocks +
				", currentBlock=" + currentBlock +
				", blockSize=" + blockSize +
				", dataSize=" + data.getLength() +
				'}';
	}

	public SotiDataBuffer getBuffer()
	{
		return data;
	}

	public int getFileVersion()
	{
		return fileVersion;
	}

	public int getFileId()
	{
		return fileId;
	}

	public int getTotalBlocks()
	{
		return totalBlocks;
	}

	public int getCurrentBlock()
	{
		return currentBlock;
	}

	public int getBlockSize()
	{
		return blockSize;
	}
}
