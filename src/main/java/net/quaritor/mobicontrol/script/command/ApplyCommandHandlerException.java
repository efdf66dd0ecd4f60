package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Checked failure of an apply command handler; it only wraps the cause.
 */
public class ApplyCommandHandlerException extends MobiControlException {

    public ApplyCommandHandlerException(final Throwable cause) {
        super(cause);
    }
}
