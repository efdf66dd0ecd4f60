package net.quaritor.remotecontrol;

import com.google.inject.AbstractModule;

import net.quaritor.stubs.remotecontrol.StandInRemoteControlEngine;
import net.quaritor.stubs.remotecontrol.StandInRemoteControlEngineFactory;

/**
 * The parts of a remote-control session: the displays it shows, what it reports to the agent, and its engine (whose
 * version is the RC library version).
 * The engine (screen capture, input injection) is the stand-in under stubs/: the device side can't be had here.
 */
public class RemoteControlModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(RcDisplayManager.class).to(AndroidRcDisplayManager.class);
        bind(RemoteControlEventListener.class).to(MessageBusRemoteControlEventListener.class);
        bind(RemoteControlEngineFactory.class).to(StandInRemoteControlEngineFactory.class);
        bind(RemoteControlBuildConfigWrapper.class).toInstance(() -> StandInRemoteControlEngine.VERSION_NAME);
    }
}
