/*
 * Checked MobiControl exception for a menu icon that cannot be loaded, with a message and an
 * optional source exception.
 */
package net.quaritor.mobicontrol.lockdown.template;

import net.quaritor.mobicontrol.MobiControlException;

public class UnableToLoadIconException extends MobiControlException {

    public UnableToLoadIconException(final String msg,
                                     final Exception source) {
        super(msg, source);
    }

    public UnableToLoadIconException(final String msg) {
        super(msg);
    }
}
