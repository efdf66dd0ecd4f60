/*
 * Checked exception for container manager failures, carrying a message and a cause;
 * DefaultContainerManager throws it when a policy lookup fails.
 */
package net.quaritor.mobicontrol.container;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Signals that a container manager operation failed.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class ContainerManagerException extends MobiControlException {

	public ContainerManagerException(String message, Throwable causeException) {
		super(message, causeException);
	}

}
