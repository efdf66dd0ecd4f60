/*
 * Device configuration message of type 23 holding a KeyValueString. On the wire it is the
 * key-value set serialized to a single string, and deserialize parses that string back into the
 * same config object.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.util.KeyValueString;

public class CommDevConfigMsg extends CommMsgBase
{
    /**
     * The highest bit of an int; as a Java int this value is negative.
     */
    public static final int MF_COMM2_SUPPORTED = 0x80000000;

	/**
	 * Final, so both the String constructor and deserialize fill this one instance in place and
	 * getConfig always returns the same object.
	 */
	private final KeyValueString config = new KeyValueString();

    @Inject
    public CommDevConfigMsg() {
        super(23);
    }

    CommDevConfigMsg(String data) {
        super(23);
        config.deserialize(data);
    }

	public KeyValueString getConfig() {
		return config;
	}

	@Override
	protected boolean serialize(SotiDataBuffer sdb) throws IOException {
		sdb.writeString(getConfig().serialize());
		return true;
	}

	@Override
	protected boolean deserialize(SotiDataBuffer sdb) throws IOException {
		getConfig().deserialize(sdb.readString());
		return true;
	}

	@Override
	public String toString()
	{
		return "CommDevConfigMsg";
	}
}
