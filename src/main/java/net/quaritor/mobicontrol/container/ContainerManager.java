package net.quaritor.mobicontrol.container;

import java.util.List;

/**
 * Container manager interface.
 */
public interface ContainerManager {

	/**
	 * Get all containers owned by this manager.
	 *
	 * @return the owned containers.
	 */
	List<Container> getOwnedContainers();

	/**
	 * Lookup container policy for specific container.
	 *
	 * @param container the container.
	 * @param policyClass the policy interface class.
	 * @return the policy implementation.
	 * @throws ContainerManagerException when it fails to find policy for container.
	 */
	<T> T lookupContainerPolicy(Container container, Class<T> policyClass) throws ContainerManagerException;

}
