/*
 * Carries out app install, update, uninstall and "is installed" requests for the device or for a
 * named container. Calls without a container id go straight to the injected installation or
 * uninstallation manager. Calls with a container id first ask the ContainerManager for that
 * container's manager through lookupContainerPolicy, then delegate to it. Any RuntimeException
 * from the managers, and any ContainerManagerException from the lookup, reaches callers as
 * ApplicationServiceException. The shorter container overloads forward to the fuller ones with a
 * null listener or zero flags.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.container.ContainerManagerException;

/**
 * Default implementation of {@link ApplicationInstallationService}.
 */
public class DefaultApplicationInstallationService implements ApplicationInstallationService {

    /**
     * Used for device-level install, update and install-state calls, and for every async install
     * call.
     */
    private final ApplicationInstallationManager applicationInstallationManager;
    /**
     * Used only by the container-less uninstallApplication; container uninstalls use the manager
     * found through the container lookup instead.
     */
    private final ApplicationUninstallationManager applicationUninstallationManager;
    /**
     * Maps a container id to the manager instance that the container-scoped overloads use.
     */
    private final ContainerManager containerManager;

    /**
     * Creates instance of {@link DefaultApplicationInstallationService}.
     *
     * @param containerManager The {@link ContainerManager} used to look up container policies.
     * @param applicationInstallationManager The {@link ApplicationInstallationManager} implementation used to install applications to Device (primary User).
     * @param applicationUninstallationManager The {@link ApplicationUninstallationManager} implementation used to uninstall applications from Device (primary User).
     */
    @Inject
    public DefaultApplicationInstallationService(final ContainerManager containerManager,
                                                 final ApplicationInstallationManager applicationInstallationManager,
                                                 final ApplicationUninstallationManager applicationUninstallationManager) {
        this.applicationInstallationManager = applicationInstallationManager;
        this.containerManager = containerManager;
        this.applicationUninstallationManager = applicationUninstallationManager;
    }


    @Override
    public boolean installApplication(final String packageFullPath, final StorageType storageType)
            throws ApplicationServiceException {
        try {
            // A RuntimeException here is rethrown wrapped, so callers only need to handle the
            // checked ApplicationServiceException.
            return applicationInstallationManager.installApplication(packageFullPath, storageType);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Override
    public boolean installApplication(final String containerId,
                                      final String packageFullPath,
                                      final StorageType storageType)
            throws ApplicationServiceException {
        // Passes a null PendingActionListener, so whatever the container's manager does with a
        // listener, nothing is passed back to the caller.
        return installApplication(containerId, packageFullPath, storageType, null);
    }


    @Override
    public boolean installApplication(final String containerId,
                                      final String packageFullPath,
                                      final StorageType storageType,
                                      final PendingActionListener listener)
            throws ApplicationServiceException {
        try {
            // If the lookup fails, it has already thrown ApplicationServiceException; that passes
            // through unchanged, because the catch below only takes RuntimeException.
            return getAppInstallManagerForContainer(containerId)
                    .installApplication(packageFullPath, storageType, listener);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }

    }

    /**
     * Starts an install that reports through the listener; unlike the container variants, it
     * always targets the injected device-level manager.
     */
    @Override
    public void installApplicationAsync(final String packageFullPath,
                                        final StorageType storageType,
                                        final ApplicationInstallationListener listener)
            throws ApplicationServiceException {
        try {
            applicationInstallationManager.installApplicationAsync(packageFullPath, storageType, listener);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    /**
     * Uses the injected uninstallation manager with no flags argument; the container overloads use
     * the manager found for the container.
     */
    @Override
    public boolean uninstallApplication(final String packageName) throws ApplicationServiceException {
        try {
            return applicationUninstallationManager.uninstallApplication(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Override
    public boolean uninstallApplication(final String containerId,
                                        final String packageName)
            throws ApplicationServiceException {
        // Uses zero flags, so the container's uninstall manager gets no extra options.
        return uninstallApplication(containerId, packageName, 0);
    }


    @Override
    public boolean uninstallApplication(final String containerId,
                                        final String packageName,
                                        final int flags)
            throws ApplicationServiceException {
        try {
            // Errors come out in two ways: lookup failures arrive already wrapped from the helper,
            // and runtime failures are wrapped here.
            return getAppUninstallManagerForContainer(containerId)
                    .uninstallApplication(packageName, flags);
        } catch (final RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) throws ApplicationServiceException {
        try {
            return applicationInstallationManager.isApplicationInstalled(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    /**
     * Asks the manager found for the container rather than the device-level manager, so the result
     * reflects that container only.
     */
    @Override
    public boolean isApplicationInstalled(final String containerId, final String packageName)
            throws ApplicationServiceException {
        try {
            return getAppInstallManagerForContainer(containerId)
                    .isApplicationInstalled(packageName);
        } catch (final RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Override
    public boolean updateApplication(final String packageName) throws ApplicationServiceException {
        try {
            // Same wrapping as the install calls: a RuntimeException leaves as
            // ApplicationServiceException with the original as its cause.
            return applicationInstallationManager.updateApplication(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Override
    public boolean updateApplication(final String containerId, final String packageName)
            throws ApplicationServiceException {
        // Forwards with a null listener, like the two-argument install overload.
        return updateApplication(containerId, packageName, null);
    }

    @Override
    public boolean updateApplication(final String containerId,
                                     final String packageName,
                                     final PendingActionListener listener)
            throws ApplicationServiceException {
        try {
            // Resolves the container's installation manager on every call; no lookup result is
            // cached between calls.
            return getAppInstallManagerForContainer(containerId)
                    .updateApplication(packageName, listener);
        } catch (final RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Override
    public void updateApplicationAsync(final String packageName, final ApplicationInstallationListener listener)
            throws ApplicationServiceException {
        try {
            // Async update always goes to the device-level manager; no container overload exists
            // for it here.
            applicationInstallationManager.updateApplicationAsync(packageName, listener);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Override
    public void abandonAsyncInstallation(String packageFullPath, ApplicationInstallationListener listener){
        // Calls the manager directly with no try/catch, so a RuntimeException reaches the caller
        // unwrapped, unlike the other methods.
        applicationInstallationManager.abandonAsyncInstallation(packageFullPath, listener);
    }

    private ApplicationInstallationManager getAppInstallManagerForContainer(final String containerId)
            throws ApplicationServiceException {
        try {
            // Finds the container's manager by asking for the policy registered under the
            // ApplicationInstallationManager type.
            return containerManager.lookupContainerPolicy(Container.fromId(containerId),
                    ApplicationInstallationManager.class);
        } catch (final ContainerManagerException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    private ApplicationUninstallationManager getAppUninstallManagerForContainer(final String containerId)
            throws ApplicationServiceException {
        try {
            // Same lookup as above, keyed by the ApplicationUninstallationManager type, so install
            // and uninstall may resolve to different objects for one container.
            return containerManager.lookupContainerPolicy(Container.fromId(containerId),
                    ApplicationUninstallationManager.class);
        } catch (final ContainerManagerException ex) {
            throw new ApplicationServiceException(ex);
        }
    }
}
