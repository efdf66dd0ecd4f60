/*
 * Resolves container policies through an injected map from policy interface class to provider, and
 * reports the device container as its only owned container. A lookup checks the map for the
 * requested class, then asks that provider for the policy of the given container. A missing entry
 * and a provider failure both surface as ContainerManagerException.
 */
package net.quaritor.mobicontrol.container;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Default container manager which owns only the device container.
 */
public class DefaultContainerManager implements ContainerManager {

	private final Map<Class<?>, PolicyProvider<?>> policyProviders;

	@Inject
	public DefaultContainerManager(@ContainerPolicies final Map<Class<?>, PolicyProvider<?>> policyProviders) {
		this.policyProviders = policyProviders;
	}

	@Override
	public List<Container> getOwnedContainers() {
		return Arrays.asList(Container.forDevice());
	}

	@Override
	public <T> T lookupContainerPolicy(final Container container, final Class<T> policyClass) throws ContainerManagerException {
		try {
			if (!policyProviders.containsKey(policyClass)) {
				throw new ContainerManagerException(String.format("Failed to lookup policy [%s] for container [%s]", policyClass, container),
						new IllegalStateException("not found"));
			}
			// The unchecked cast relies on each map entry pairing a class with a provider of that
			// same type.
			return (T) policyProviders.get(policyClass).get(container);
		} catch (PolicyProviderException e) {
			throw new ContainerManagerException(String.format("Failed to lookup policy [%s] for container [%s]", policyClass, container), e);
		}
	}
}
