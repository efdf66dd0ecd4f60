/*
 * Groups its bindings in four blocks: installed-application queries with a singleton list kept
 * current from package broadcasts, run control with separate plain and @Polling
 * ManualBlacklistProcessor bindings, installation with its container policies, and finally the
 * script commands and the snapshot's program list item. Interfaces bound without a scope give each
 * injection a new instance, while the list, collector, forwarder, never-block manager, both
 * blacklist processors, checker and command handler are shared singletons. Maps and sets are
 * contributed through MapBinder and Multibinder, so other modules can add entries under the same
 * annotations.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableSet;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import net.quaritor.kotlin.DefaultDispatcherProvider;
import net.quaritor.kotlin.DispatcherProvider;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ContextBroadcastReceiverAdapter;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.DefaultManualBlacklistCommandHandler;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.DefaultManualBlacklistStorage;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.DevicePolicyManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistChecker;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistCommand;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistCommandHandler;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistStorage;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.Polling;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.TimerPollingForcedManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.TimerPollingManualBlacklistManager;
import net.quaritor.mobicontrol.appcontrol.command.BaseUninstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.GenericApplicationControlCommand;
import net.quaritor.mobicontrol.appcontrol.command.InstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.UninstallCommand;
import net.quaritor.mobicontrol.appops.AppOpsPermissionManager;
import net.quaritor.mobicontrol.appops.NoopPermissionManager;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.container.ContainerPolicies;
import net.quaritor.mobicontrol.container.DefaultContainerManager;
import net.quaritor.mobicontrol.container.PolicyProvider;
import net.quaritor.mobicontrol.container.UniversalPolicyProvider;
import net.quaritor.mobicontrol.environment.AndroidFilePermissionsManager;
import net.quaritor.mobicontrol.environment.FilePermissionsManager;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.permission.AppOpsPermissionListener;
import net.quaritor.mobicontrol.permission.NoopAppsPermissionListener;
import net.quaritor.mobicontrol.script.Commands;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.snapshot.ProgramListItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItems;
import net.quaritor.mobicontrol.ui.BroadcastReceiverAdapter;

import java.util.Set;

/**
 * Binds application control: the installed applications on Android's PackageManager, the list of them
 * that the snapshot carries, kept up to date from the package broadcasts, and its refresh command; run control (the
 * hard and polling manual blacklists, the never-block list, the manualblacklist command) and the install and
 * uninstall commands.
 */
@AfWReady
@Id("appcontrol")
public class AppControlModule extends AbstractModule {
    @Override
    protected void configure() {
        // Unscoped: each consumer gets its own AndroidApplicationManager, which fetches its system
        // services in the constructor.
        bind(ApplicationManager.class).to(AndroidApplicationManager.class);
        bind(PackageManagerHelper.class).to(AndroidPackageManagerHelper.class);
        bind(DispatcherProvider.class).to(DefaultDispatcherProvider.class);
        bind(MessageDataRetriever.class).to(PackageNameMessageDataRetriever.class);
        // One list, filled at start and changed by the package messages the collector listens to.
        bind(InstalledApplicationsList.class).to(DefaultInstalledApplicationsList.class).in(Singleton.class);
        bind(ApplicationListCollector.class).to(DefaultApplicationListCollector.class).in(Singleton.class);
        bind(PackageBroadcastForwarder.class).in(Singleton.class);
        bind(ApplicationLockManager.class).to(DevicePolicyApplicationLockManager.class);
        bind(ApplicationUninstallationManager.class).to(PackageInstallerUninstallationManager.class);

        // Run control: the hard blacklist suspends packages as the device owner, the polling one sends a blocked
        // activity home; the never-block list keeps the system's packages out of the hard one.
        bind(NeverBlockListManager.class).to(BaseNeverBlockListManager.class).in(Singleton.class);
        // Injected by name, so the string must match the consumer's @Named value exactly; the two
        // packages are the system UI and the phone app.
        bind(new TypeLiteral<Set<String>>() { }).annotatedWith(Names.named("os never block list"))
                .toInstance(ImmutableSet.of("com.android.systemui", "com.android.phone"));
        // Empty, so the vendor list protects no packages beyond the OS list.
        bind(new TypeLiteral<Set<String>>() { }).annotatedWith(Names.named("vendor never block list"))
                .toInstance(ImmutableSet.<String>of());
        bind(ApplicationControlManager.class).to(GenericApplicationControlManager.class);
        bind(ManualBlacklistStorage.class).to(DefaultManualBlacklistStorage.class);
        // The unannotated ManualBlacklistProcessor key links to a class that is bound as a
        // singleton on the next line, so every injection of the interface reaches that one
        // instance.
        bind(ManualBlacklistProcessor.class).to(DevicePolicyManualBlacklistProcessor.class);
        bind(DevicePolicyManualBlacklistProcessor.class).in(Singleton.class);
        // A separate key under @Polling; it likewise links to a class made a singleton just below,
        // so consumers choose the processor by annotation and share its instance.
        bind(ManualBlacklistProcessor.class).annotatedWith(Polling.class).to(TimerPollingForcedManualBlacklistProcessor.class);
        bind(TimerPollingForcedManualBlacklistProcessor.class).in(Singleton.class);
        // Unscoped: a new TimerPollingManualBlacklistManager is built for each injection.
        bind(ManualBlacklistManager.class).to(TimerPollingManualBlacklistManager.class);
        bind(ManualBlacklistChecker.class).in(Singleton.class);
        // Supplies the foreground activity that AndroidApplicationManager uses in
        // anyForegroundActivities.
        bind(ForegroundComponent.class).to(UsageStatsForegroundComponent.class);
        bind(BroadcastReceiverAdapter.class).to(ContextBroadcastReceiverAdapter.class);
        // The usage-stats app op is not asked for yet: asking needs a pending action handler, which the start lacks.
        bind(AppOpsPermissionManager.class).annotatedWith(Names.named("usage_stats")).to(NoopPermissionManager.class);
        // Paired with the no-op manager above under the same name, so nothing reacts to
        // usage-stats permission changes.
        bind(AppOpsPermissionListener.class).annotatedWith(Names.named("usage_stats")).to(NoopAppsPermissionListener.class);
        bind(ManualBlacklistCommandHandler.class).to(DefaultManualBlacklistCommandHandler.class).in(Singleton.class);

        // Installation through PackageInstaller; the device is the only container, its policies come from here.
        bind(ApplicationInstallationManager.class).to(PackageInstallerInstallationManager.class);
        bind(ApplicationInstallationService.class).to(DefaultApplicationInstallationService.class);
        bind(FilePermissionsManager.class).to(AndroidFilePermissionsManager.class);
        bind(ContainerManager.class).to(DefaultContainerManager.class);
        // Policy providers keyed by the manager class they govern, under @ContainerPolicies;
        // installation and uninstallation each get a universal provider for their own class.
        final MapBinder<Class<?>, PolicyProvider<?>> containerPolicies = MapBinder.newMapBinder(binder(),
                new TypeLiteral<Class<?>>() { }, new TypeLiteral<PolicyProvider<?>>() { }, ContainerPolicies.class);
        containerPolicies.addBinding(ApplicationInstallationManager.class)
                .toInstance(UniversalPolicyProvider.forClass(ApplicationInstallationManager.class));
        containerPolicies.addBinding(ApplicationUninstallationManager.class)
                .toInstance(UniversalPolicyProvider.forClass(ApplicationUninstallationManager.class));

        // Script commands keyed by name under @Commands; two bindings with the same key make
        // injector creation fail, since duplicates are not permitted here.
        final MapBinder<String, ScriptCommand> commands =
                MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class, Commands.class);
        commands.addBinding(RefreshInstalledApplicationListCommand.NAME).to(RefreshInstalledApplicationListCommand.class);
        // The key comes from BaseUninstallCommand.NAME, while the bound implementation is
        // UninstallCommand.
        commands.addBinding(BaseUninstallCommand.NAME).to(UninstallCommand.class);
        commands.addBinding(ManualBlacklistCommand.NAME).to(ManualBlacklistCommand.class);
        commands.addBinding(InstallCommand.NAME).to(InstallCommand.class);
        commands.addBinding(GenericApplicationControlCommand.NAME).to(GenericApplicationControlCommand.class);
        // Adds the program list to the set of snapshot items collected under @SnapshotItems.
        Multibinder.newSetBinder(binder(), SnapshotItem.class, SnapshotItems.class).addBinding().to(ProgramListItem.class);
    }
}
