/*
 * Storage module registered under the id storage. It runs the base bindings first, then binds the
 * storage directory and makes the database lifecycle listener and the upgrade listener singletons.
 * The path accessor arrives through constructor injection, before configure runs.
 */
package net.quaritor.mobicontrol.storage;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelperLifecycleListener;
import net.quaritor.mobicontrol.upgrade.UpgradeListener;
import net.quaritor.mobicontrol.util.DatabasePathAccessor;

@AfWReady
@Id("storage")
public class StorageModule extends BaseStorageModule {
    private final DatabasePathAccessor databasePathAccessor;

    @Inject
    public StorageModule(DatabasePathAccessor databasePathAccessor) {
        this.databasePathAccessor = databasePathAccessor;
    }

    @Override
    protected void configure() {
        // Must run first so the name, version and file-manager bindings exist alongside the ones
        // added here.
        super.configure();

        // The directory is the parent of the default database file, read once at configure time;
        // for example, a database file settings inside a databases folder binds that folder.
        bind(String.class).annotatedWith(StoragePath.class).toInstance(databasePathAccessor.getDefaultDatabasePath().getParent());

        // Singleton scope means one listener instance handles the lifecycle messages that open and
        // close the helper.
        bind(DatabaseHelperLifecycleListener.class).in(Singleton.class);

        bind(UpgradeListener.class).in(Singleton.class);
    }

}
