/*
 * Guice module that binds MultiUserService as its own implementation; DefaultMultiUserModule
 * extends it.
 */
package net.quaritor.mobicontrol.multiuser;

import com.google.inject.AbstractModule;

public class BaseMultiUserModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MultiUserService.class);
    }

}
