/*
 * Writes and reads one ContentInfoItem in the content-info wire layout used by CommContentInfoMsg.
 * Item dates are converted to Windows time on the way out and back to Unix time on the way in.
 * Both methods must keep the same fixed order of ints, longs and strings, so adding or moving a
 * field means changing both.
 */
package net.quaritor.comm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.util.DateTimeUtils;

final public class CommContentInfoUtils
{
	/**
	 * Bit of the availability mask that deserialize turns into the on-demand boolean; the mask
	 * itself is also passed through unchanged.
	 */
	private static final int FILE_ON_DEMAND = 0x00000004;

	private CommContentInfoUtils()
	{
	}
	
	public static void serializeContentInfo(SotiDataBuffer sdb, ContentInfoItem info) throws IOException
	{
		final int fileId = info.getFileId();
		final int fileVersion = info.getFileVersion();
		final int fileAttributes = info.getFileAttr();
		final long fileSize = info.getFileSizeOnStorage();
		// Each date is converted from Java time to Windows time before writing; deserialize
		// applies the reverse conversion to the same four dates.
		final long fileMod = DateTimeUtils.convertJavaTimeToWindowsTime(info.getFileModDate());
		final long fileCreate = DateTimeUtils.convertJavaTimeToWindowsTime(info.getFileCreateDate());
		final String file = info.getvPathToFile();
		final String friendlyName = info.getFriendlyName();
		final String description = info.getDescription();
		final String versionNumber = info.getVersionNo();
		final long fileNotBefore = DateTimeUtils.convertJavaTimeToWindowsTime(info.getNotBefore());
		final long fileNotAfter = DateTimeUtils.convertJavaTimeToWindowsTime(info.getNotAfter());
		final int availabilityMask = info.getContentAttr();
		// The user notes travel in the slot written after the availability mask, and deserialize
		// reads that slot back as the notes.
		final String logicalFileName = info.getUserNotes();
		// getNetworkType supplies the int written last as dwContentType, which deserialize reads
		// back as contentType.
		final int contentType = info.getNetworkType();

		// Write it all to the stream
		sdb.writeInt(fileId);
		sdb.writeInt(fileVersion);						// dwFileVersion
		sdb.writeInt(fileAttributes);						// dwFileAttr
		sdb.writeLong(fileSize);					// dwFileSizeOnStorage
		sdb.writeLong(fileMod);							// dwFileDateToFM
		sdb.writeLong(fileCreate);						// dwFileDateFromFM
		sdb.writeString(file);							// dwPathToFile
		// The source file is the second string; deserialize reads it as fileServer and passes it
		// to the item as its server path.
		sdb.writeString(info.getSourceFile());			// dwPathToServerFile
		sdb.writeString(friendlyName);					// dwFriendlyName
		sdb.writeString(description);					// dwDescription
		sdb.writeString(versionNumber);					// dwVersionNo
		sdb.writeLong(fileNotBefore);
		sdb.writeLong(fileNotAfter);
		sdb.writeInt(availabilityMask);
		sdb.writeString(logicalFileName);

		// On receive, bit 0 of this int becomes the delete-from-device flag, so a zero written
		// here gives false on the other side.
		sdb.writeInt(0);  // DeleteFromMDMAfterSyncByDefault

		List<String> labels = info.getLabels();
		// A null label list is written as a count of zero, the same as an empty list, so the
		// reader always finds a count.
		if (labels == null)
		{
			sdb.writeInt(0);								// writeServerLabels(0)
		}
		else
		{
			sdb.writeInt(labels.size());					// writeServerLabels(count)
			for (String label : labels)
			{
				sdb.writeString(label);						// writeServerLabel(1)
			}
		}

		sdb.writeInt(contentType);								// dwContentType
	}

	public static ContentInfoItem deserializeContentInfo(SotiDataBuffer sdb) throws IOException
	{
		final int fileId = sdb.readInt();
		final int fileVersion = sdb.readInt();						// dwFileVersion
		final int fileAttributes = sdb.readInt();							// dwFileAttr
		final long fileSize = sdb.readLong();								// dwFileSizeOnStorage
		final long fileMod = sdb.readLong();							// dwFileDateToFM
		final long fileCreate = sdb.readLong();							// dwFileDateFromFM
		final String file = sdb.readString();							// dwPathToFile
		final String fileServer = sdb.readString();							// dwPathToServerFile
		final String friendlyName = sdb.readString();					// dwFriendlyName
		final String description = sdb.readString();					// dwDescription
		final String versionNumber = sdb.readString();					// dwVersionNo
		final long fileNotBefore = sdb.readLong();
		final long fileNotAfter = sdb.readLong();
		final int availabilityMask = sdb.readInt();
		final String fileNotes = sdb.readString();
		// Only bit 0 is used: for example, 3 gives true and 2 gives false.
		final int deleteFromDevice = sdb.readInt();

		// The list is always created, so a count of zero yields an empty list rather than null.
		List<String> labels = new ArrayList<String>();
		int labelCount = sdb.readInt();								// dwServerLabels
		for (int l = 0; l < labelCount; l++)
		{
			labels.add(sdb.readString());							// dwServerLabel
		}

		final int contentType = sdb.readInt();						// dwContentType

		// Several values go to createNewInstance in a different order than they were read, such as
		// the server path, attributes and size coming after the content type. The on-demand flag
		// is derived from the mask: 0x5 gives true and 0x3 gives false. The item is stamped with
		// the current time from getCMTime.
		return ContentInfoItem.createNewInstance(fileId, fileVersion, DateTimeUtils.convertWindowsTimeToUnixTime(fileMod),
				DateTimeUtils.convertWindowsTimeToUnixTime(fileCreate), file, friendlyName, description, versionNumber,
				DateTimeUtils.convertWindowsTimeToUnixTime(fileNotBefore),
				DateTimeUtils.convertWindowsTimeToUnixTime(fileNotAfter),
				availabilityMask,labels,contentType,fileServer, fileAttributes,fileSize,
				fileNotes,(deleteFromDevice & 1) == 1, false,
                (availabilityMask & FILE_ON_DEMAND) == FILE_ON_DEMAND,
                DateTimeUtils.getCMTime());
	}
}
