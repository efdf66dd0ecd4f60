/*
 * Creates a remote control engine bound to the given transport.
 */
package net.quaritor.remotecontrol;

public interface RemoteControlEngineFactory {
    RemoteControlEngine get(final RemoteControlTransport transport);
}
