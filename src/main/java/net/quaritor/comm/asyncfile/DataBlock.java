/*
 * Exposes one received file-block message's offset, payload, command, flags, final file name, size
 * and request flag, delegating every read to the wrapped message.
 */
package net.quaritor.comm.asyncfile;

import net.quaritor.comm.CommFileBlockMsg;

/**
 * Wrapper class connecting data obtained from
 * CommFileBlockMsg
 */
class DataBlock {
	/**
	 * Every getter dereferences this, so a null message fails on the first read.
	 */
	private final CommFileBlockMsg message;

	DataBlock(final CommFileBlockMsg message) {
		this.message = message;
	}

	public CommFileBlockMsg getMessage() {
		return message;
	}

	public int getFileOffset(){
		return message.getOffset();
	}
	
	public byte[] getData(){
		return message.getBuffer().getBuffer();
	}
	
	public int getCmd(){
		return message.getCommand();
	}
	
	public int getFlags(){
		return message.getFlags();
	}
	
	public String getFinalFileName(){
		return message.getRealFileName();
	}

	public int getSize() {
		return message.getDataLength();
	}
	
	public boolean isRequest(){
		return message.isRequest();
	}
	
}
