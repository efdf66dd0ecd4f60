/*
 * Guice module base that binds the database name and schema version as annotated constants. It
 * also maps the secure file manager interface to its default implementation as a singleton.
 * Subclasses call super.configure() and then add their own bindings.
 */
package net.quaritor.mobicontrol.storage;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.storage.helper.DefaultSecureFileManager;
import net.quaritor.mobicontrol.storage.helper.SecureFileManager;

public abstract class BaseStorageModule extends AbstractModule {
    public static final String DB_NAME = "settings";
    public static final Integer DB_VERSION = 33;

    @Override
    protected void configure() {
        bind(String.class).annotatedWith(StorageName.class).toInstance(DB_NAME);
        bind(Integer.class).annotatedWith(StorageVersion.class).toInstance(DB_VERSION);
        // Singleton scope gives every injection point one shared file manager instance.
        bind(SecureFileManager.class).to(DefaultSecureFileManager.class).in(Singleton.class);
    }
}
