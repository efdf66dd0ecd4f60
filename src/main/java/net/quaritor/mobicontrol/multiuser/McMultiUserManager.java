package net.quaritor.mobicontrol.multiuser;

/**
 * Tells which device user the agent runs as.
 */
public interface McMultiUserManager {
    boolean isPrimaryUser();
}
