/*
 * Message bus destination names for pending actions; the added-action name is package-private.
 */
package net.quaritor.mobicontrol.pendingaction;

public final class Destinations {
    private Destinations() {
    }

    static final String PENDING_ACTION_ADDED = "net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED";
    public static final String PENDING_ACTION_EMPTY = "net.quaritor.mobicontrol.PENDING_ACTION_EMPTY";
}
