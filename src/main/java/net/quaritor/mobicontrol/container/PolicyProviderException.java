/*
 * Checked exception a policy provider throws when it cannot supply a policy;
 * DefaultContainerManager wraps it in a ContainerManagerException.
 */
package net.quaritor.mobicontrol.container;

import net.quaritor.mobicontrol.MobiControlException;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class PolicyProviderException extends MobiControlException{

	public PolicyProviderException(String message) {
		super(message);
	}

	public PolicyProviderException(String message, Throwable causeException) {
		super(message, causeException);
	}
}
