/*
 * Ties each email notification kind to the pending action type it files under, and maps an
 * account's email type onto one of these kinds.
 */
package net.quaritor.mobicontrol.email.common.notification;

import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

public enum EmailNotifType {
    POP_IMAP( PendingActionType.EMAIL),

    EXCHANGE(  PendingActionType.EAS),

    GMAIL(  PendingActionType.EAS_GMAIL),

    GMAIL_START(  PendingActionType.EAS_GMAIL_START),

    GMAIL_START_REMOVAL( PendingActionType.EAS_GMAIL_START_REMOVAL);

    private final PendingActionType type;

    EmailNotifType(final PendingActionType pendingActionType) {
        type = pendingActionType;
    }

    /**
     * Only EXCHANGE and GMAIL get their own kind; every other email type becomes POP_IMAP, so
     * GMAIL_START and GMAIL_START_REMOVAL are never returned here.
     */
    public static EmailNotifType from(final EmailType emailType) {
        switch ( emailType) {
            case EXCHANGE:
                return EXCHANGE;
            case GMAIL:
                return GMAIL;
            default:
                return POP_IMAP;
        }
    }

    public PendingActionType getPendingActionType() {
        return type;
    }
}
