/*
 * Guice module that binds four settings types as singletons. ServerVersionPreference is bound to
 * its implementation, SettingsStorage and SettingsStorageCipher go through their providers, and
 * NativeSharedPreferenceStorage is bound to itself.
 */
package net.quaritor.mobicontrol.settings;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.remotecontrol.ServerVersionPreference;
import net.quaritor.mobicontrol.remotecontrol.ServerVersionPreferenceImpl;

@AfWReady
@Id("settings")
public class SettingsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ServerVersionPreference.class).to(ServerVersionPreferenceImpl.class).in(Singleton.class);
        // Because the cipher is a singleton, the storage provider receives the same key-file
        // cipher as every other SettingsStorageCipher user.
        bind(SettingsStorage.class).toProvider(SettingsStorageProvider.class).in(Singleton.class);
        bind(SettingsStorageCipher.class).toProvider(SettingsStorageCipherProvider.class).in(Singleton.class);
        bind(NativeSharedPreferenceStorage.class).in(Singleton.class);
    }
}
