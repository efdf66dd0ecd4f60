package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

/**
 * The state of the blacklist's polling task.
 */
public enum TaskState {
    DISABLED,
    RUNNING,
    PAUSED
}
