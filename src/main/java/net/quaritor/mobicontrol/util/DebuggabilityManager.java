package net.quaritor.mobicontrol.util;

/**
 * Determines debugging capability.
 */
public interface DebuggabilityManager {

    boolean isDebugByDefault();

}
