/*
 * Wires up custom data reading: the manager, plus a map from each scheme name to the reader that
 * handles it.
 */
package net.quaritor.mobicontrol.customdata;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;

/**
 * Binds the custom data manager and its readers by URI scheme (ini://, xml://, json://).
 */
@AfWReady
@Id("customdata")
public class CustomDataModule extends AbstractModule {
    @Override
    protected void configure() {
        // Map keys are bare scheme names without "://". A scheme missing here has no reader in the
        // injected map.
        final MapBinder<String, CustomDataReader> readers =
                MapBinder.newMapBinder(binder(), String.class, CustomDataReader.class);
        readers.addBinding("ini").to(IniCustomDataReader.class);
        readers.addBinding("xml").to(XmlCustomDataReader.class);
        readers.addBinding("json").to(JsonCustomDataReader.class);
        bind(CustomDataManager.class).to(DefaultCustomDataManager.class);
    }
}
