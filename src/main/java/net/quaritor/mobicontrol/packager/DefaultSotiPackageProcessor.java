/*
 * Coordinates package work between stored descriptors, the installer service adapter, the
 * scheduler and the message bus. Installs by name look up a stored descriptor, pass its id to the
 * adapter and post an async "started" message. Manual installs build a new descriptor from a file
 * on disk and may register a listener first. processPackage merges stored state into an incoming
 * descriptor and then dispatches on its action. Bus subscriptions handle an agent wipe, which
 * uninstalls everything, and post-startup, which reschedules installs. Both end by clearing the
 * package temp folder.
 */
package net.quaritor.mobicontrol.packager;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.packager.pcg.PackageInstallationListener;
import net.quaritor.mobicontrol.schedule.Scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
@Singleton
public class DefaultSotiPackageProcessor implements SotiPackageProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSotiPackageProcessor.class);

    /**
     * Does the actual install, uninstall, scheduling and cleanup work. This class decides what to
     * request and when.
     */
    private final PackageInstallerServiceAdapter packageInstallerServiceAdapter;
    /**
     * Lookups go by package name plus container id, so the same name can exist in several
     * containers.
     */
    private final PackageDescriptorStorage packageDescriptorStorage;
    private final Environment environment;
    private final Scheduler scheduler;
    private final MessageBus messageBus;
    private final PackageDescriptorFactory packageDescriptorFactory;
    /**
     * Holds listeners keyed by descriptor for manual installs. removeListener is the only way this
     * class takes one out.
     */
    private final PackageInstallationListenerRegistry listenerRegistry;

    @Inject
    public DefaultSotiPackageProcessor(final PackageInstallerServiceAdapter packageInstallerServiceAdapter,
                                       final PackageDescriptorStorage packageDescriptorStorage,
                                       final Environment environment, final Scheduler scheduler, final MessageBus messageBus,
                                       final PackageDescriptorFactory packageDescriptorFactory, final PackageInstallationListenerRegistry listenerRegistry) {
        this.packageInstallerServiceAdapter = packageInstallerServiceAdapter;
        this.packageDescriptorStorage = packageDescriptorStorage;
        this.environment = environment;
        this.scheduler = scheduler;
        this.messageBus = messageBus;
        this.packageDescriptorFactory = packageDescriptorFactory;
        this.listenerRegistry = listenerRegistry;
    }

    @Override
    public int install(final String packageName, final String containerId) {
        LOGGER.debug("- packageName: [{}]", packageName);

        // If no descriptor is stored for this name and container, the method returns -1 early. No
        // install is requested and no message is sent.
        Optional<PackageDescriptor> packageDescriptor = packageDescriptorStorage.findByNameAndContainerId(packageName, containerId);
        if (!packageDescriptor.isPresent()) {
            LOGGER.error("Package [{}] doesn't exists", packageName);
            return -1;
        }

        // The adapter receives the stored record's id, not the name. The descriptor must already
        // have been saved, for example by processPackage.
        packageInstallerServiceAdapter.install(packageDescriptor.get().getId());

        final MessageData data = new MessageData();
        data.putString("Package", packageName);
        // Listeners get the package name under the "Package" key. The returned 0 means the request
        // and the message were issued, not that the installation finished.
        messageBus.sendMessageAsync(new Message("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_STARTED", "", data));

        return 0;
    }

    @Override
    public int install(final String packageName) {
        // Uses container "0", the same default that ApplyPackagesHandler applies when no container
        // is given.
        return install(packageName, "0");

    }

    @Override
    public int installManually(final String packageName) throws MobiControlException {
        return installManuallyInternal(packageName, null);

    }

    @Override
    public int installManually(final String packageName, final PackageInstallationListener packageInstallationListener) {
        return installManuallyInternal(packageName, packageInstallationListener);
    }

    @Override
    public void removeListener(final PackageInstallationListener installationListener) {
        listenerRegistry.removeListener(installationListener);
    }

    /**
     * The name is resolved to a path through the environment. A missing file returns -1 before any
     * descriptor is built or listener registered.
     */
    private int installManuallyInternal(final String packageName, final PackageInstallationListener listener) {
        final File packageFile = new File(environment.getRealPath(packageName));
        if (!packageFile.exists()) {
            LOGGER.error("file [{}] does not exists", packageFile.getName());
            return -1;
        }

        PackageDescriptor newDescriptor = packageDescriptorFactory.fromFile(packageFile);

        // The listener is registered against the new descriptor before the adapter gets it. This
        // way the registry already holds it when the install starts. A null listener registers
        // nothing.
        if (listener != null) {
            listenerRegistry.addListenerForPackageDescriptor(listener, newDescriptor);
        }
        packageInstallerServiceAdapter.manualInstall(newDescriptor);
        return 0;
    }

    @Override
    public void processPackage(final PackageDescriptor packageDescription) {
        LOGGER.debug("- begin - packageDescription: {}", packageDescription);

        // Looks up the stored copy by the incoming name and container. If one exists, its id and
        // installation status are copied over, so the following save writes to that record instead
        // of treating the package as new.
        Optional<PackageDescriptor> foundPackageDescription = packageDescriptorStorage.findByNameAndContainerId(packageDescription.getName(), packageDescription.getContainer().getId());

        // A package that isn't stored yet counts as removable. The flag only affects the
        // PENDING_UNINSTALL branch.
        boolean isPackageNoUninstall = false;

        if (foundPackageDescription.isPresent()) {
            packageDescription.setId(foundPackageDescription.get().getId());
            packageDescription.setInstallationStatus(foundPackageDescription.get().getInstallationStatus());

            isPackageNoUninstall = foundPackageDescription.get().noUninstall();
        }

        PackageAction action = packageDescription.getAction();

        // DOWNLOADED saves the descriptor and asks the adapter to schedule its install.
        // PENDING_INSTALL clears the downloaded flag and only saves. PENDING_UNINSTALL keeps the
        // stored noUninstall value, saves, and then uninstalls. NO_ACTION lands in the default
        // branch, which just logs.
        switch (action) {
            case DOWNLOADED:
                packageDescriptorStorage.saveOrUpdate(packageDescription);
                reschedulePackageInstallation(packageDescription);
                break;
            case PENDING_INSTALL:
                packageDescription.setContentDownloaded(false);
                packageDescriptorStorage.saveOrUpdate(packageDescription);
                break;
            case PENDING_UNINSTALL:
                packageDescription.setPackageNoUninstall(isPackageNoUninstall);
                packageDescriptorStorage.saveOrUpdate(packageDescription);
                // The save has to come first because uninstallPackage looks the package up in
                // storage again. For a package that was never stored, that lookup would otherwise
                // find nothing and return -1.
                uninstallPackage(packageDescription.getName(), packageDescription.getContainer().getId());
                break;
            default:
                LOGGER.error("DEFAULT case, no case found");
                break;
        }

        LOGGER.debug("{} - end", packageDescription);
    }

    /**
     * Requests package to be uninstalled.
     *
     * @param packageName Package Name of a package to be uninstalled
     * @param containerId Id of the container the package belongs to
     * @return 0 if uninstallation was started, -1 if the package could not be found
     */
    @Override
    public int uninstallPackage(final String packageName, final String containerId) {
        Optional<PackageDescriptor> packageDescriptor = packageDescriptorStorage.findByNameAndContainerId(packageName, containerId);
        if (!packageDescriptor.isPresent()) {
            LOGGER.error("package [{}] could not be found", packageName);
            return -1;
        }

        PackageDescriptor desiredPackageDescriptor = packageDescriptor.get();
        // remove active schedule
        scheduler.remove(desiredPackageDescriptor.getInstallSchedule().getId());
        // The adapter is given the stored id, as with install.
        startUninstalling(desiredPackageDescriptor);
        return 0;
    }

    /**
     * Runs when the agentWipe bus message arrives. Every package returned by findInstalled goes
     * through uninstallPackage. A -1 for one package is only logged and doesn't stop the loop. The
     * temp folder is cleared after the loop.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipeInstalledPackages() {
        LOGGER.debug("- begin");
        List<PackageDescriptor> installedPackages = packageDescriptorStorage.findInstalled();

        LOGGER.debug("- installed packages: {}", installedPackages);

        for (PackageDescriptor packageDescription : installedPackages) {
            int result = uninstallPackage(packageDescription.getName(), packageDescription.getContainer().getId());
            LOGGER.debug("- package: [{}] uninstalled with code {}.", packageDescription.getName(), result);
        }

        // clean up
        cleanupCachedFiles();
        LOGGER.debug("- end");
    }

    /**
     * Runs when the post_startup bus message arrives. The adapter is asked to reinstall all
     * scheduled packages, and then the temp folder is cleared.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onStartup() {
        LOGGER.debug("- begin");
        rescheduleAllPackagesInstallation();
        cleanupCachedFiles();
        LOGGER.debug("- end");
    }

    private void rescheduleAllPackagesInstallation() {
        packageInstallerServiceAdapter.installAllScheduledPackages();
    }

    private void reschedulePackageInstallation(final PackageDescriptor desiredPackageDescription) {
        packageInstallerServiceAdapter.installScheduledPackage(desiredPackageDescription);
    }

    private void cleanupCachedFiles() {
        packageInstallerServiceAdapter.cleanupAfter(environment.getPackageTempFolder());
    }

    private void startUninstalling(final PackageDescriptor desiredPackageDescription) {
        packageInstallerServiceAdapter.uninstall(desiredPackageDescription.getId());
    }

}
