package net.quaritor.mobicontrol.logging;

/**
 * Level of the agent's log output; stored by name.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    ERROR
}
