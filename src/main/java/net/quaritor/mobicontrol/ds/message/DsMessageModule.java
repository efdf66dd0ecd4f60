package net.quaritor.mobicontrol.ds.message;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;

/**
 * The server messages that the agent's parts send on the bus.
 */
@AfWReady
@Id("dsmessage")
public class DsMessageModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(DsMessageMaker.class).to(DefaultDsMessageMaker.class);
    }
}
