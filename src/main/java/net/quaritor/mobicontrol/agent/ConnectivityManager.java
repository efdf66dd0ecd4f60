package net.quaritor.mobicontrol.agent;

/**
 * Declares asynchronous connect, two kinds of disconnect, and a configuration check.
 */
public interface ConnectivityManager {
    boolean connectAsync(boolean isInterrupt);

    boolean disconnectExplicit();

    boolean disconnect();

    boolean hasConnectionConfiguration();
}
