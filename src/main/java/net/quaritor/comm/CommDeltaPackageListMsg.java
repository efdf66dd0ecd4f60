package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message carrying a package count and a master list buffer of package lines.
 */
public class CommDeltaPackageListMsg extends CommMsgBase {

	private static final Logger LOGGER = LoggerFactory.getLogger(CommDeltaPackageListMsg.class);

    private int packagesCount;
    private SotiDataBuffer masterList;

    //  Helper cached value. Not a part of data model.
    private String stringRepr;

    @Inject
    public CommDeltaPackageListMsg() {
        this(30);
    }

    /**
     * Package-private so a caller can reuse this layout under another message type.
     */
    CommDeltaPackageListMsg(int type) {
        super(type);
    }

    @Override
    public String toString() {
    	// The text is built once and kept, so a later setMasterList or setPackagesCount does not
    	// change what toString returns.
    	if (stringRepr == null)
    	{
    		StringBuilder stringBuilder = new StringBuilder();

    		// Reads through a new SotiDataBuffer over the stored bytes, so the position used for
    		// formatting is not that of the stored buffer object.
    		SotiDataBuffer pm = getMasterList();

    		// Line 0
    		readOneLineAndFormat(stringBuilder, pm);

    		// Line 1..n : Packages
    		for(int i=1; i <= packagesCount; i++)
    		{
    			readOneLineAndFormat(stringBuilder, pm);
    		}
    		// Remaining lines
    		while (pm.available() > 0)
    		{
    			readOneLineAndFormat(stringBuilder, pm);
    		}

    		stringRepr = stringBuilder.toString();
    	}
        return "[pack]CommDeltaPackageListMsg {" + stringRepr + "}";
    }

    public int getPackagesCount() {
        return packagesCount;
    }

    public void setPackagesCount(int packagesCount) {
        this.packagesCount = packagesCount;
    }

    public SotiDataBuffer getMasterList()
    {
        // Each call returns a new buffer object spanning offset 0 to the stored length, so readers
        // start from the beginning. masterList must first be set by setMasterList or deserialize.
        return new SotiDataBuffer(masterList.getBuffer(), 0, masterList.getLength());
    }

    public void setMasterList(SotiDataBuffer masterList)
    {
        this.masterList = masterList;
    }

    @Override
    protected boolean serialize(SotiDataBuffer sdb) throws IOException
    {
        // The count goes first because deserialize reads it before the buffer.
        sdb.writeInt(getPackagesCount());

        // Write buffer
        sdb.writeBuffer(getMasterList());

		return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer sdb) throws IOException
    {
        setPackagesCount(sdb.readInt());

        // Read buffer
        setMasterList(sdb.readBuffer());

    	return true;
    }
    
    /**
     * Appends one string followed by "; " and CRLF. On an IOException it logs a warning and
     * appends nothing for that line, so toString still returns text.
     */
    private static void readOneLineAndFormat (StringBuilder sb, SotiDataBuffer pm)
    {
		try
		{
			String line = pm.readString();
			sb.append(line);
			sb.append("; ");
			sb.append('\r');
			sb.append('\n');
		}
		catch (IOException e)
		{
			LOGGER.warn("invalid data", e);
		}
    }
}
