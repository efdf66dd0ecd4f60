/*
 * Assembles the agent's Guice injector in one pass. It registers every class in MODULES, builds
 * the AgentModule and a static ToggleRouter, and loads or creates the ApiConfiguration. GuiceChef
 * then picks a recipe of modules that fit that configuration. Each ingredient of the recipe is
 * instantiated with a small type-to-instance argument map. Fixed modules are appended after them:
 * the AgentModule, core, agent configuration, toggle, logging and remote-control modules. The
 * injector is created in production stage.
 */
package net.quaritor.mobicontrol.module;

import android.content.Context;
import android.os.Build;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.Stage;

import net.quaritor.comm.CommModule;
import net.quaritor.mobicontrol.ds.message.DsMessageModule;
import net.quaritor.mobicontrol.AgentModule;
import net.quaritor.mobicontrol.admin.AdminModule;
import net.quaritor.mobicontrol.apn.ApnModule;
import net.quaritor.mobicontrol.appcontrol.AppControlModule;
import net.quaritor.mobicontrol.cert.CertificateModule;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.AgentConfigurationStorage;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.RcApi;
import net.quaritor.mobicontrol.configuration.RcConfiguration;
import net.quaritor.mobicontrol.remotecontrol.RcDetectionFailureTracker;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.core.CoreModule;
import net.quaritor.mobicontrol.customdata.CustomDataModule;
import net.quaritor.mobicontrol.datacollection.DataCollectionModule;
import net.quaritor.mobicontrol.device.DeviceSettingsModule;
import net.quaritor.mobicontrol.email.EmailModule;
import net.quaritor.mobicontrol.encryption.EncryptionModule;
import net.quaritor.mobicontrol.featurecontrol.FeatureControlModule;
import net.quaritor.mobicontrol.geofence.GeofenceModule;
import net.quaritor.mobicontrol.hardware.HardwareModule;
import net.quaritor.mobicontrol.lockdown.LockdownModule;
import net.quaritor.mobicontrol.logging.LoggingModule;
import net.quaritor.mobicontrol.macro.DefaultAgentMacroModule;
import net.quaritor.mobicontrol.messagebox.MessageBoxModule;
import net.quaritor.mobicontrol.messagebus.MessageBusModule;
import net.quaritor.mobicontrol.multiuser.DefaultMultiUserModule;
import net.quaritor.mobicontrol.packager.PackagerModule;
import net.quaritor.mobicontrol.reporting.ReportingModule;
import net.quaritor.mobicontrol.script.ScriptModule;
import net.quaritor.mobicontrol.settings.SettingsModule;
import net.quaritor.mobicontrol.shield.ShieldModule;
import net.quaritor.mobicontrol.snapshot.SnapshotModule;
import net.quaritor.mobicontrol.storage.StorageModule;
import net.quaritor.mobicontrol.timesync.TimeSyncModule;
import net.quaritor.mobicontrol.toggle.NoWiFiToggleStorage;
import net.quaritor.mobicontrol.toggle.TogglePreferences;
import net.quaritor.mobicontrol.toggle.ToggleRouter;
import net.quaritor.mobicontrol.toggle.ToggleRouterModule;
import net.quaritor.mobicontrol.toggle.ToggleStorageControllerImpl;
import net.quaritor.mobicontrol.vpn.VpnModule;
import net.quaritor.mobicontrol.wifi.WifiModule;
import net.quaritor.remotecontrol.RemoteControlModule;
import net.quaritor.mobicontrol.util.DatabasePathAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the agent's injector: the registered modules that fit the device's API configuration, plus the
 * modules that take constructor arguments.
 */
public class AgentInjectorProvider implements Provider<Injector> {
    /**
     * Registration order of the candidate modules; only the ones that appear among the recipe's
     * ingredients are installed.
     */
    static final List<Class<? extends AbstractModule>> MODULES = Arrays.asList(
            MessageBusModule.class, SettingsModule.class, StorageModule.class, DefaultMultiUserModule.class,
            ScriptModule.class, DefaultAgentMacroModule.class,
            PackagerModule.class, AppControlModule.class,
            HardwareModule.class, SnapshotModule.class, AdminModule.class, FeatureControlModule.class,
            DsMessageModule.class, CommModule.class,
            LockdownModule.class, ShieldModule.class,
            CustomDataModule.class, DataCollectionModule.class, TimeSyncModule.class, MessageBoxModule.class,
            ReportingModule.class, EncryptionModule.class, DeviceSettingsModule.class,
            ApnModule.class, VpnModule.class, WifiModule.class, CertificateModule.class, GeofenceModule.class,
            EmailModule.class);

    private final Context context;

    public AgentInjectorProvider(final Context context) {
        this.context = context;
    }

    @Override
    public Injector get() {
        final ModulesRegistry registry = new ModulesRegistry();
        for (final Class<? extends AbstractModule> moduleClass : MODULES) {
            registry.add(moduleClass);
        }
        final AgentModule agentModule = new AgentModule(context);
        // The router reads the AgentModule's device storage, so it must be built after
        // agentModule. It is published through the static setter before the injector exists. The
        // same instance also goes into the argument map and ToggleRouterModule, so static and
        // injected access share one router.
        final ToggleRouter toggleRouter = new ToggleRouter(new ToggleStorageControllerImpl(
                new TogglePreferences(agentModule.getDeviceStorageProvider()), new NoWiFiToggleStorage()));
        ToggleRouter.setToggleRouter(toggleRouter);

        final ApiConfiguration apiConfiguration = readApiConfiguration(agentModule);
        final GuiceRecipe recipe = new GuiceChef(GuiceChef.getChefModules(registry.getRegistry()))
                .findRecipeFor(apiConfiguration);
        // Instances handed to every ingredient's newInstance, keyed by type: the router built
        // above and the AgentModule's database path accessor.
        final Map<Class, Object> args = new HashMap<>();
        args.put(ToggleRouter.class, toggleRouter);
        args.put(DatabasePathAccessor.class, agentModule.getDatabasePathAccessor());
        final List<Module> modules = new ArrayList<>();
        for (final GuiceIngredient ingredient : recipe.getIngredients().values()) {
            modules.add(ingredient.newInstance(args));
        }
        // These modules are added whatever the recipe contains.
        modules.add(agentModule);
        modules.add(new CoreModule() { });
        // AgentConfiguration is bound as one prebuilt instance: the API configuration read above,
        // plus a remote-control configuration with RcApi.NONE, an empty list and a failure tracker
        // on device storage.
        modules.add(binder -> binder.bind(AgentConfiguration.class).toInstance(new AgentConfiguration(apiConfiguration,
                new RcConfiguration(RcApi.NONE, Collections.emptyList(),
                        new RcDetectionFailureTracker(agentModule.getDeviceStorageProvider())))));
        modules.add(new ToggleRouterModule(toggleRouter));
        modules.add(new LoggingModule(agentModule.getLoggerProvider()));
        modules.add(new RemoteControlModule());
        // In PRODUCTION stage Guice constructs singletons eagerly inside createInjector, so their
        // construction failures surface from this call rather than on first use.
        return Guice.createInjector(Stage.PRODUCTION, modules);
    }

    /**
     * The stored configuration, or on first start the configuration of a device that the agent owns.
     */
    private static ApiConfiguration readApiConfiguration(final AgentModule agentModule) {
        final AgentConfigurationStorage storage = new AgentConfigurationStorage(agentModule.getDeviceStorageProvider());
        final Optional<ApiConfiguration> stored = storage.readApiConfiguration();
        // A stored configuration always wins, so later starts reuse what the first start saved.
        if (stored.isPresent()) {
            return stored.get();
        }
        // First start only: generic vendor, the running SDK level, three false flags, no optional
        // value, and Mdm.AFW_MANAGED_DEVICE in both MDM sets.
        final ApiConfiguration configuration = new ApiConfiguration(Vendor.GENERIC, Build.VERSION.SDK_INT, false, false, false,
                Optional.absent(), EnumSet.of(Mdm.AFW_MANAGED_DEVICE), EnumSet.of(Mdm.AFW_MANAGED_DEVICE),
                Collections.emptySet(), null);
        // Saved at once so every later start reads this same configuration instead of building a
        // new one.
        storage.saveApiConfiguration(configuration);
        return configuration;
    }
}
