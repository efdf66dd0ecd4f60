/*
 * Raised by AbsoluteInterval validation for negative times, an end before the start, or an end
 * beyond one day; takes a message and optionally a cause.
 */
package net.quaritor.mobicontrol.schedule;

import net.quaritor.mobicontrol.MobiControlException;

public class IntervalException extends MobiControlException {
  public IntervalException(final String detailMessage) {
    super(detailMessage);
  }

  public IntervalException(final String detailMessage, final Throwable throwable) {
    super(detailMessage, throwable);
  }
}
