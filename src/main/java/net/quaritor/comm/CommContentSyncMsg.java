/*
 * Sync message marking the start or end of a content sync, with the file count, total size and
 * block size. The wire layout is status, file count, total size as a long, block size, then a
 * directory count. serialize always writes a count of zero, while deserialize reads and discards
 * that many pairs of ints.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

public class CommContentSyncMsg extends CommMsgBase
{
    public static final int SYNC_END = 2;
    public static final int SYNC_START = 1;
	private int syncStatus;
	private int fileCount;
	private long totalSize;
	private int blockSize;

	@Inject
	public CommContentSyncMsg()
	{
		super(CommMsgBase.CONTENT_SYNC_MSG);
	}

	public String toString() {
		// Any status other than SYNC_START prints as end.
		return "CommContentSyncMsg{" +
				" status=" + (syncStatus == SYNC_START ? "start" : "end") +
				", fileCount=" + fileCount +
				", totalSize=" + totalSize +
				", blockSize=" + blockSize +
				'}';
	}

	@Override
	protected boolean serialize(SotiDataBuffer sdb) throws IOException {
		sdb.writeInt(syncStatus);
		sdb.writeInt(fileCount);
		sdb.writeLong(totalSize);
		sdb.writeInt(blockSize);
		sdb.writeInt(0);		// unused udir count
		return true;
	}

	@Override
	protected boolean deserialize(SotiDataBuffer sdb) throws IOException {
		syncStatus = sdb.readInt();
		fileCount = sdb.readInt();
		totalSize = sdb.readLong();
		blockSize = sdb.readInt();
		int dirCount = sdb.readInt();
		// Each directory entry is two ints, read only to move the position past them so that
		// whatever follows in the buffer lines up.
		for (int d = 0; d < dirCount; d++)
		{
			int dirLen = sdb.readInt();
			int percentQuota = sdb.readInt();
		}
		return true;
	}

	public int getSyncStatus()
	{
		return syncStatus;
	}

	public int getFileCount()
	{
		return fileCount;
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	public void setBlockSize(int blockSize)
	{
		this.blockSize = blockSize;
	}
}
