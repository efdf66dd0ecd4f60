package net.quaritor.stubs.remotecontrol;

import com.google.inject.Inject;

import net.quaritor.remotecontrol.RcDisplayManager;
import net.quaritor.remotecontrol.RemoteControlEngine;
import net.quaritor.remotecontrol.RemoteControlEngineFactory;
import net.quaritor.remotecontrol.RemoteControlEventListener;
import net.quaritor.remotecontrol.RemoteControlTransport;

/**
 * STAND-IN: makes the stand-in engine (see {@link StandInRemoteControlEngine}) for each session.
 */
public class StandInRemoteControlEngineFactory implements RemoteControlEngineFactory {
    private final RcDisplayManager displayManager;
    private final RemoteControlEventListener listener;

    @Inject
    public StandInRemoteControlEngineFactory(final RcDisplayManager displayManager,
                                             final RemoteControlEventListener listener) {
        this.displayManager = displayManager;
        this.listener = listener;
    }

    @Override
    public RemoteControlEngine get(final RemoteControlTransport transport) {
        return new StandInRemoteControlEngine(transport, displayManager, listener);
    }
}
