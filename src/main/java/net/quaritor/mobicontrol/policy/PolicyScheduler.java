package net.quaritor.mobicontrol.policy;

/**
 * Schedules the checks of a {@link PolicyChecker}.
 */
public interface PolicyScheduler {
}
