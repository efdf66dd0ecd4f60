package net.quaritor.mobicontrol.packager;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;

/**
 * Binds the packager: the descriptors of the server's packages and of the package files scripts install.
 */
@AfWReady
@Id("packager")
public class PackagerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PackageDescriptorFactory.class).to(DefaultPackageDescriptorFactory.class);
    }
}
