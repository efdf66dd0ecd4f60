/*
 * Message-only exception for status bar notification failures, built on MobiControlException.
 */
package net.quaritor.mobicontrol.notification;

import net.quaritor.mobicontrol.MobiControlException;

public class SotiStatusBarNotificationException extends MobiControlException {

    private static final long serialVersionUID = 6341636963682918015L;

    public SotiStatusBarNotificationException(final String message) {
        super(message);
    }
}
