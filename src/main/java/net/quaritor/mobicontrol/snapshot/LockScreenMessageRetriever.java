package net.quaritor.mobicontrol.snapshot;

/**
 * LockScreenMessage accepts a null result and treats it as no message.
 */
public interface LockScreenMessageRetriever {
	/**
	 * Get Lock Screen Message
	 *
	 * @return Lock Screen Message
	 */
	String getLockScreenMessage();
}
