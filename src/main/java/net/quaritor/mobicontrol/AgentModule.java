/*
 * Guice module built from the Android Context that binds the interfaces other modules depend on to
 * their Android classes. The constructor creates the database path accessor and device storage
 * provider at once, and the getters expose those same objects so they can be used before the
 * injector exists; configure then binds them with toInstance, so code before and after injection
 * shares them. Most bindings are unscoped, giving a new object per injection point unless the
 * target class carries its own scope; the scheduler and key-store lock manager are bound as
 * singletons.
 */
package net.quaritor.mobicontrol;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.android.AndroidHandler;
import net.quaritor.android.IHandler;
import net.quaritor.mobicontrol.agent.Agent;
import net.quaritor.mobicontrol.device.ApplicationDeviceCleanupManager;
import net.quaritor.mobicontrol.device.DeviceCleanupManager;
import net.quaritor.mobicontrol.environment.AndroidDirectoryPathRetriever;
import net.quaritor.mobicontrol.environment.AndroidEnvironment;
import net.quaritor.mobicontrol.environment.DirectoryPathRetriever;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.event.DefaultEventJournal;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.AgentLogger;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.logging.LoggingConfigurationCache;
import net.quaritor.mobicontrol.schedule.AlarmManagerScheduler;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.storage.BaseStorageModule;
import net.quaritor.mobicontrol.storage.helper.AndroidDatabaseHelper;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.strings.AndroidStringRetriever;
import net.quaritor.mobicontrol.strings.FeatureNameLocalizer;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.util.AndroidApplicationInfoAccessor;
import net.quaritor.mobicontrol.util.AndroidDeviceStorageProvider;
import net.quaritor.mobicontrol.util.AndroidSetupWizardInfo;
import net.quaritor.mobicontrol.util.AndroidStreamResourceAccessor;
import net.quaritor.mobicontrol.util.ApplicationInfoAccessor;
import net.quaritor.mobicontrol.util.DatabasePathAccessor;
import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.SetupWizardInfo;
import net.quaritor.mobicontrol.util.StreamResourceAccessor;

import java.io.File;

/**
 * Binds the agent's Android side: the host-facing interfaces that the other modules' classes ask for.
 */
public class AgentModule extends AbstractModule {
    private final Context context;
    private final DatabasePathAccessor databasePathAccessor;
    private final DeviceStorageProvider deviceStorageProvider;

    /**
     * Runs before the injector is built, so everything here is created by hand rather than
     * injected.
     */
    public AgentModule(final Context context) {
        this.context = context;
        // Made for BaseStorageModule.DB_NAME; any database name passed in resolves through
        // Context.getDatabasePath, which puts it in the app's own databases directory.
        databasePathAccessor = new DatabasePathAccessor(BaseStorageModule.DB_NAME) {
            @Override
            public File getDatabasePathForName(final String databaseName) {
                return context.getDatabasePath(databaseName);
            }
        };
        deviceStorageProvider = new AndroidDeviceStorageProvider(context);
    }

    public DatabasePathAccessor getDatabasePathAccessor() {
        return databasePathAccessor;
    }

    public DeviceStorageProvider getDeviceStorageProvider() {
        return deviceStorageProvider;
    }

    /**
     * Each get builds a new AgentLogger with a new LoggingConfigurationCache, both reading through
     * the one shared storage provider.
     */
    public Provider<Logger> getLoggerProvider() {
        return () -> new AgentLogger(new LoggingConfigurationCache(deviceStorageProvider));
    }

    @Override
    protected void configure() {
        // The Context given to the constructor is what every injected Context in the agent
        // receives.
        bind(Context.class).toInstance(context);
        // Code that asks for a String annotated with Agent gets the agent's own package name.
        bind(String.class).annotatedWith(Agent.class).toInstance(context.getPackageName());
        // The same instances the getters return, not new ones.
        bind(DatabasePathAccessor.class).toInstance(databasePathAccessor);
        bind(DeviceStorageProvider.class).toInstance(deviceStorageProvider);
        bind(DatabaseHelper.class).to(AndroidDatabaseHelper.class);
        bind(IHandler.class).to(AndroidHandler.class);
        bind(EventJournal.class).to(DefaultEventJournal.class);
        bind(net.quaritor.mobicontrol.sdcard.SdCardManager.class).to(net.quaritor.mobicontrol.sdcard.AndroidSdCardManager.class);
        bind(net.quaritor.mobicontrol.permission.PermissionGrantManager.class).to(net.quaritor.mobicontrol.permission.AndroidPermissionGrantManager.class);
        bind(net.quaritor.mobicontrol.permission.PermissionsChecker.class).to(net.quaritor.mobicontrol.permission.AndroidPermissionsChecker.class);
        bind(net.quaritor.mobicontrol.agent.McSetupFinder.class).to(net.quaritor.mobicontrol.agent.DefaultMcSetupFinder.class);
        bind(Environment.class).to(AndroidEnvironment.class);
        bind(DirectoryPathRetriever.class).to(AndroidDirectoryPathRetriever.class);
        bind(ApplicationInfoAccessor.class).to(AndroidApplicationInfoAccessor.class);
        bind(net.quaritor.mobicontrol.util.BuildConfigConstants.class).to(net.quaritor.mobicontrol.util.AndroidBuildConfigConstants.class);
        // AndroidStringRetriever serves both interfaces, but unscoped, so the two bindings yield
        // separate instances.
        bind(StringRetriever.class).to(AndroidStringRetriever.class);
        bind(FeatureNameLocalizer.class).to(AndroidStringRetriever.class);
        // Singleton so every user schedules through one AlarmManagerScheduler.
        bind(Scheduler.class).to(AlarmManagerScheduler.class).in(Singleton.class);
        bind(StreamResourceAccessor.class).to(AndroidStreamResourceAccessor.class);
        bind(net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager.class).to(net.quaritor.mobicontrol.settingscontrol.AndroidSecureSettingsManager.class);
        bind(net.quaritor.mobicontrol.wipe.PostDeviceWipeHelper.class).to(net.quaritor.mobicontrol.wipe.PostDeviceWipeHelperImpl.class);
        bind(net.quaritor.mobicontrol.wipe.PostDeviceWipeScreenManager.class).to(net.quaritor.mobicontrol.wipe.AndroidPostDeviceWipeScreenManager.class);
        bind(SetupWizardInfo.class).to(AndroidSetupWizardInfo.class);
        bind(DeviceCleanupManager.class).to(ApplicationDeviceCleanupManager.class);
        // Singleton so all callers share one key-store lock manager and its state.
        bind(net.quaritor.mobicontrol.device.security.KeyStoreLockManager.class).to(net.quaritor.mobicontrol.device.security.AndroidKeyStoreLockManager.class).in(Singleton.class);
    }
}
