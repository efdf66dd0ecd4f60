package net.quaritor.mobicontrol.policy;

import net.quaritor.mobicontrol.strings.StringRetriever;

/**
 * Tracks policy acceptance and one pending user action; adding that action may fail with
 * PolicyCheckerException.
 */
public interface PolicyChecker {

    /**
     * @return {@link PolicyScheduler}
     */
    PolicyScheduler getScheduler();

    /**
     * @return true if a user action is pending
     */
    boolean isUserActionPending();

    /**
     * @return true if the policy is accepted
     */
    boolean isPolicyAccepted();

    /**
     * Adds action notification item
     * @throws PolicyCheckerException
     */
    void addPendingAction(StringRetriever str) throws PolicyCheckerException;

    /**
     * Retrieves pending action notification item
     */
    String getAction();
}
